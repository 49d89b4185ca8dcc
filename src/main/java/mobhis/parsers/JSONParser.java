/*
 * Builds instances of a class from a JSON array by reflection, where each JSONField maps a
 * declared field name to a JSON key. The constructor resolves and opens every field once, so a
 * misspelled field fails early with ParseException. parseList then reads the whole stream and
 * creates one instance per array element.
 */
package mobhis.parsers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser<T>
{
    public static class JSONField
    {
        private String mFieldName;
        private String mJsonKey;
        private Field mField;

        public JSONField(String fieldName, String jsonKey)
        {
            mFieldName = fieldName;
            mJsonKey = jsonKey;
        }
    }

    private Class<T> mClass;
    private JSONField[] mFields;

    public JSONParser(Class<T> type, JSONField... fields) throws ParseException
    {
        mClass = type;
        mFields = fields;
        for(JSONField field : fields)
        {
            try
            {
                field.mField = type.getDeclaredField(field.mFieldName);
                field.mField.setAccessible(true);
            }
            catch(NoSuchFieldException ex)
            {
                throw new ParseException("No field " + field.mFieldName);
            }
        }
    }

    // A missing key leaves its field at the default, or is a ParseException when strict.
    public void parseList(InputStream in, boolean strict, List<T> list) throws IOException, JSONException, ParseException
    {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        // An empty stream becomes "", which JSONArray rejects with a JSONException instead of
        // giving an empty list.
        JSONArray array = new JSONArray(scanner.hasNext() ? scanner.next() : "");

        for(int i = 0; i < array.length(); i++)
        {
            JSONObject object = array.getJSONObject(i);
            try
            {
                // Needs an accessible no-argument constructor; a failure here, like a failed field
                // write, becomes a ParseException.
                T item = mClass.newInstance();
                for(JSONField jsonField : mFields)
                {
                    String key = jsonField.mJsonKey;
                    Field field = jsonField.mField;
                    // int and double fields take getInt and getDouble, and every other field gets
                    // getString, so it must accept a String; a value that doesn't convert throws
                    // JSONException.
                    if(!object.has(key))
                    {
                        if(strict)
                            throw new ParseException("Missing key " + key);
                    }
                    else if(field.getType() == int.class)
                        field.setInt(item, object.getInt(key));
                    else if(field.getType() == double.class)
                        field.setDouble(item, object.getDouble(key));
                    else
                        field.set(item, object.getString(key));
                }
                // Items are appended, so the list keeps what it held before, and a failure midway
                // leaves the earlier items added.
                list.add(item);
            }
            catch(ReflectiveOperationException ex)
            {
                throw new ParseException(ex.toString());
            }
        }
    }
}
