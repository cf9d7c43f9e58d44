/*
 * Fills an object from a JSON object by calling, for each key, a one-String setter found by
 * reflection on the object's own class.
 */
package com.brirolia.flyairport.entity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用反射设置Entity 类
 */
public class SetEntityValue_By_Reflect {
  /**
   * Each key runs in its own try, so a key with no matching setter, or a setter that throws, is
   * skipped silently and the remaining keys are still applied.
   */
  public static void setEntityValue(JSONObject jsonObj, Object object) {
    Iterator<?> it = jsonObj.keys();
    while (it.hasNext()) {
      try {
        String fieldName = it.next().toString();
        Object fvalue = jsonObj.get(fieldName);
        if (fvalue != null) {
          String value = fvalue.toString();
          // 首字母转大写，拼出 setter 名
          fieldName = ((fieldName.charAt(0) <= 'z') && (fieldName.charAt(0) >= 'a')) ? fieldName.replaceFirst(
              "[a-z]", Character.valueOf((char) (fieldName.charAt(0) - 32)).toString()) : fieldName;
          // Example: key airportId becomes setAirportId, because the first letter goes from 'a'
          // (97) to 'A' (65) when 32 is subtracted.
          String mName = "set" + fieldName;
          // getDeclaredMethod finds only methods declared on the class itself, not inherited ones;
          // setAccessible lets private setters be called.
          Method method = object.getClass().getDeclaredMethod(mName, String.class);
          method.setAccessible(true);
          method.invoke(object, value);
        }
      } catch (JSONException e) {
      } catch (IllegalArgumentException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      } catch (SecurityException e) {
      } catch (NoSuchMethodException e) {
      }
    }
  }
}
