package com.melridex.mbsmap;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Shape parsed from path text into parallel x/y point lists plus a command list. Each command
 * stores the point index where its coordinates begin.
 */
public final class VectorShape {
	public long featureId;
	public String label;
	public boolean visible;
	public String title;
	public String description;
	public String iconUrl;	
	public float strokeWidth;
	public Path path;
	public RectF bounds;
	public Rect boundsRect;

    public int pointCount;

	public PointF anchor;
	private ArrayList commands;

    public ArrayList xCoords;
    public ArrayList yCoords;
    
	public VectorShape(){
		featureId = 0;
		label = null;
		visible = true;
		title = null;
		description = null;
		iconUrl = null;
		strokeWidth = 0;
		path = null;
		bounds = null;
		boundsRect = null;
		anchor = null;
		
		commands = new ArrayList();
		
        xCoords = new ArrayList();
        yCoords = new ArrayList();
        
		pointCount = 0;
	}
	
	/**
	 * Copy constructor. A null label, title, description or iconUrl becomes the text "null". Point
	 * lists are shallow clones; Float is immutable, so sharing the elements is harmless. The
	 * copy's anchor is never null and is (0,0) when the source has none.
	 */
	public VectorShape(VectorShape shape){
		this.featureId = shape.featureId;
		this.label =  String.valueOf(shape.label);
		this.visible = shape.visible;
		this.title =  String.valueOf(shape.title);
		this.description =  String.valueOf(shape.description);
		this.iconUrl =  String.valueOf(shape.iconUrl);
		this.strokeWidth = shape.strokeWidth;
		this.path = new Path(shape.path);
		
		if(shape.bounds != null){
			this.bounds = new RectF(shape.bounds);
		}
		
		if(shape.boundsRect != null){
			this.boundsRect = new Rect(shape.boundsRect);
		}

		this.anchor = new PointF();
		if (shape.anchor != null) {
			this.anchor.x = shape.anchor.x;
			this.anchor.y = shape.anchor.y;
		}
		
		if(shape.commands != null){
			this.commands = (ArrayList)shape.commands.clone();
		}
		
		if(shape.xCoords != null){
			this.xCoords = (ArrayList) shape.xCoords.clone();
		}
		
		if(shape.yCoords != null){
			this.yCoords = (ArrayList) shape.yCoords.clone();			
		}

		this.pointCount = shape.pointCount;
	}
	
	/**
	 * Appends one command's points, each scaled by zoom and then shifted by the offset, from index
	 * startParam up to but not including endParam. Types come from PathCommands.typeOf.
	 */
	private void appendCommand(char type, final int startParam,
			final int endParam, final float zoom, Path p, float offsetX,
			float offsetY) {
		// local vars
		int index = startParam;
		switch (PathCommands.typeOf(type)) {
		case 54:
			// move to
			p.moveTo(
					((Float) xCoords.get(index)).floatValue() * zoom + offsetX,
					((Float) yCoords.get(index)).floatValue() * zoom + offsetY);
			break;

		case 9:
		case 41:
			// close the sub path
			p.close();
			break;

		case 45:
		case 55:
		case 59:
			// line to every point up to endParam
			for (; index < endParam; ++index) {
				p.lineTo(
						((Float) xCoords.get(index)).floatValue() * zoom
								+ offsetX,
						((Float) yCoords.get(index)).floatValue() * zoom + offsetY);
			}

			break;

		// Consumes three points per cubicTo, so endParam - startParam must be a multiple of three;
		// otherwise get() reads past endParam and can throw.
		case 64:
			// cubic curve, three points per segment
			for (index = startParam; index < endParam;) {
				p.cubicTo(((Float) xCoords.get(index)).floatValue() * zoom
						+ offsetX,
						((Float) yCoords.get(index++)).floatValue() * zoom
								+ offsetY,
						((Float) xCoords.get(index)).floatValue() * zoom
								+ offsetX,
						((Float) yCoords.get(index++)).floatValue() * zoom
								+ offsetY,
						((Float) xCoords.get(index)).floatValue() * zoom
								+ offsetX,
						((Float) yCoords.get(index++)).floatValue() * zoom
								+ offsetY);
			}
			break;
		}
	}

	/**
	 * Builds a new path at zoom and leaves the path field untouched. Each command ends where the
	 * next one starts. The last command ends at its own start for types 9 and 41, and otherwise at
	 * xCoords.size().
	 */
	public final Path buildPath(float zoom) {
		int commandsSize = commands.size();
		int endParam = 0;
		Path p = new Path();
		for (int j = 0; j < commandsSize; j++) {

			if (commandsSize > j + 1) {
				endParam = ((CodePair) commands.get(j + 1)).code;
			} else if (PathCommands.typeOf(((CodePair) commands.get(j)).letter) == 9
					|| PathCommands.typeOf(((CodePair) commands.get(j)).letter) == 41) {
				// This is the only command left in the queue so use its
				// starting point to the finish.
				endParam = ((CodePair) commands.get(j)).code;

			} else {
				endParam = xCoords.size();
			}
			// Append the points to the path.
			appendCommand(((CodePair) commands.get(j)).letter,
					((CodePair) commands.get(j)).code, endParam, zoom, p, 0, 0);
		}

		return p;
	}

	/**
	 * Rebuilds the path at zoom and replaces the path field. The last command runs through the
	 * final stored point.
	 */
	public final void rebuildPath(float zoom){
        if (path != null) {
            if (!path.isEmpty()) {
                //  clear the path;
                path.reset();
            }
        }
        
        // local vars
        final int commandsSize = this.commands.size();
        //  endParam indicates the end param index
        int endParam = 0;

        Path p = new Path();

        for (int j = 0; j < commandsSize; j++) {

            if ((commandsSize) > (j + 1)) {
                endParam = ((CodePair) commands.get(j + 1)).code;
            } else {
                if ((PathCommands.typeOf(((CodePair) commands.get(j)).letter) == 9) ||
                        (PathCommands.typeOf(((CodePair) commands.get(j)).letter) == 41)) {
                    //  This is the only command left in the queue so
                    //  use the starting point to the finish.
                    endParam = ((CodePair) commands.get(j)).code;
                } else {
                    endParam = xCoords.size();
                }

            }
            //  Append the points to the path.
            appendCommand(
                    ((CodePair) commands.get(j)).letter,
                    ((CodePair) commands.get(j)).code,
                    endParam,
                    zoom,
                    p,
                    0,
                    0);
        }
        path = p;
    }

    /**
     * Letters become commands that record the current point count; numbers become points. Null or
     * empty data changes nothing. Each call appends to the existing lists.
     */
    public final void parsePathData(String data) {
        if ((data == null) || (data.length() == 0)) {
            return;
        }

        char tagType = 0x0;
        // A short, so past 32767 points the counter wraps negative and later indexes go wrong.
        short commandCount = (short) xCoords.size();

        final int dataSize = data.length();
        final PathTokenizer tokenizer = new PathTokenizer(data, 0);

        final ArrayList xA = xCoords;
        final ArrayList yA = yCoords;
        for (; tokenizer.position < dataSize;) {
            tokenizer.skipSeparators();

            float xValue;
            float yValue;

            if (tokenizer.hasNumber()) {
                int type = PathCommands.typeOf(tagType);

                // Type 45 reads only y and repeats the previous x; type 59 reads only x and
                // repeats the previous y. Both need an earlier point, otherwise get(-1) throws.
                if (type == 45) {
                    // keep the previous x
                    xValue = ((Float) xA.get(commandCount - 1)).floatValue();
                    yValue = tokenizer.nextFloat();
                } else if (type == 59) {
                    // keep the previous y
                    xValue = tokenizer.nextFloat();
                    yValue = ((Float) yA.get(commandCount - 1)).floatValue();
                } else {
                    xValue = tokenizer.nextFloat();
                    yValue = tokenizer.nextFloat();
                }

                xA.add(new Float(xValue));
                yA.add(new Float(yValue));

                ++commandCount;

            } else {
                // Any non-number character becomes the command letter, and the numbers that follow
                // are read by its type.
                tagType = data.charAt(tokenizer.position);
                CodePair cp = new CodePair(commandCount, tagType);
                commands.add(cp);
                tokenizer.advance();
            }

            tokenizer.skipSeparators();
        }
    }
}
