/*
 * Holds one short code paired with one character, both set only at construction.
 */
package com.melridex.mbsmap;

public final class CodePair
{
	short code;
	char letter;

	CodePair(short code, char letter)
	{
		this.code = code;
		this.letter = letter;
	}
}
