/*
 * Copies data between plain objects and Android ContentValues, database Cursor rows and org.json
 * values by reflecting over each class's public fields (Class.getFields, which also returns
 * inherited and static public fields), plus two Base64 helpers. The readers contentValueToObject,
 * JSONtoObject and cursorToObject create the target with its no-arg constructor and match keys or
 * columns to field names. The writers ObjecttoJSON and ObjecttoContentValue walk the same fields
 * the other way. List fields travel as JSON arrays, or as JSON array text in ContentValues and
 * Cursor rows, and are read back through JSONToList and JSONtoObject using the list's generic type
 * argument. A field that fails to convert is logged or ignored while the remaining fields still
 * proceed.
 */
package com.app.strim.fenrelio.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FConvert {

    /**
     * Log tag used by contentValueToObject and objectToList; the other methods log under "ERROR"
     * or print stack traces instead.
     */
    private static String TAG = FConvert.class.getName();



    /**
     * Decodes with Base64.DEFAULT, which accepts the line breaks that base64Encode inserts;
     * malformed padding makes Android's decoder throw IllegalArgumentException, which is not
     * caught here.
     */
    public static byte[] base64Decode(String data) {

        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String base64Encode(byte[] bytes) {
        // Returned as null only if the UTF-8 conversion throws; DEFAULT output wraps lines at 76
        // characters and ends with a newline.
        String encoded = null;
        try {
            encoded = new String(Base64.encode(bytes, Base64.DEFAULT), "UTF-8");
        } catch (IOException e) {
            LogUtils.logError("FNC CONVERT", "Encode to base64 Exception :" + e.getMessage() + ":" + e.toString());
        }
        return encoded;
    }

    public static JSONObject contentValueToJSON(ContentValues values) {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // A value that JSONObject.put rejects, such as a NaN or infinite Double, throws here,
            // and that key is left out of the result.
            try {
                result.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {

            }
        }
        return result;
    }

    /**
     * Builds a T from values whose keys match T's public field names, picking the getter by the
     * field's type name; returns null for null values or when T cannot be instantiated. A missing
     * key makes the unboxing or byteValue calls throw, which is logged and leaves that field at
     * its default, while String and boxed Long, Double and Integer fields receive null. Fields of
     * types not listed, such as String[], are never assigned.
     */
    public static <T> T contentValueToObject(Class<T> type,ContentValues values){
        if (values == null) return null;
        try {
            T Instance = type.newInstance();
            Field[] fields = type.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field val = fields[i];
                String DataType = val.getType().getName();
                String Name = val.getName();
                try {
                    if(DataType.compareTo("java.lang.String")==0){
                        val.set(Instance, values.getAsString(Name));
                    }else if(val.getType()== List.class){
                        if(values.getAsString(Name)!=null){
                            // The text must be a JSON array, as ObjecttoContentValue writes it;
                            // the element class comes from the field's declared type argument, so
                            // a raw List field makes the ParameterizedType cast throw and that
                            // field is skipped.
                            JSONArray lstJsonArray= new JSONArray(values.getAsString(Name));
                            Type fieldType = val.getGenericType();
                            Class<?> cl = (Class<?>) ((ParameterizedType) fieldType)
                                    .getActualTypeArguments()[0];
                            val.set(Instance, JSONToList(cl,lstJsonArray));
                        }
                    }else if(DataType.compareTo("java.lang.Long")==0){
                        val.set(Instance, values.getAsLong(Name));
                    }
                    else if(DataType.compareTo("java.lang.Boolean")==0){
                        // Booleans come as Boolean, as a number (0 is false, any other value true)
                        // or as text ("true" or "1" is true). An absent key leaves the field untouched.
                        if(values.getAsBoolean(Name)!=null){
                            val.set(Instance, values.getAsBoolean(Name));
                        }

                    }
                    else if(DataType.compareTo("java.lang.Byte")==0){
                        val.set(Instance,values.getAsInteger(Name).byteValue());
                    }
                    else if(DataType.compareTo("java.lang.Double")==0){
                        val.set(Instance,values.getAsDouble(Name));
                    }
                    else if(DataType.compareTo("java.lang.Float")==0){
                        Double dv=values.getAsDouble(Name);
                        float fv=dv.floatValue();
                        val.set(Instance,fv);
                    }
                    else if(DataType.compareTo("java.lang.Integer")==0){
                        val.set(Instance,values.getAsInteger(Name));
                    }
                    else if(DataType.compareTo("java.lang.Short")==0){
                        // The Integer is widened to double and then narrowed to short, so
                        // out-of-range values wrap: 70000 becomes 70000 - 65536 = 4464.
                        double d=values.getAsInteger(Name);
                        short s=(short) d;
                        val.set(Instance,s);
                    }
                    else if(DataType.compareTo("java.util.Date")==0){
                        // Read as epoch milliseconds, matching the long that ObjecttoContentValue
                        // stores for a non-null Date.
                        long ms=values.getAsLong(Name);
                        Date d=new Date(ms);
                        val.set(Instance,d);
                    }
                    else if(DataType.compareTo("long")==0){
                        val.setLong(Instance,values.getAsLong(Name));
                    }
                    else if(DataType.compareTo("boolean")==0){
                        if(values.getAsBoolean(Name)!=null){
                            val.set(Instance, values.getAsBoolean(Name));
                        }
                    }
                    else if(DataType.compareTo("byte")==0){
                        val.setByte(Instance,values.getAsInteger(Name).byteValue());
                    }
                    else if(DataType.compareTo("double")==0){
                        val.setDouble(Instance,values.getAsDouble(Name));
                    }
                    else if(DataType.compareTo("float")==0){
                        Double dv=values.getAsDouble(Name);
                        float fv=dv.floatValue();
                        val.setFloat(Instance,fv);
                    }
                    else if(DataType.compareTo("int")==0){
                        val.setInt(Instance,values.getAsInteger(Name));
                    }
                    else if(DataType.compareTo("short")==0){
                        val.setShort(Instance,values.getAsInteger(Name).shortValue());
                    }


                }catch(Exception ex){
                    // A per-field failure, including a NullPointerException from a missing key, is
                    // only logged, so the fields after it are still filled.
                    Log.e(TAG,ex.getMessage(),ex);

                }
            }
            return Instance;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static JSONObject ObjecttoJSON(Object t){
        JSONObject jsObj=new JSONObject();
        Field[] fields=t.getClass().getFields();
        for(int i=0;i<fields.length;i++) {
            Field val=fields[i];
            String DataType=val.getType().getName();
            String Name=val.getName();
            NotConvert notConvert=val.getAnnotation(NotConvert.class);
            if(notConvert==null){
                try {
                    if(DataType.compareTo("java.util.Date")==0){
                        Date d=(Date)val.get(t);
                        if(d!=null)jsObj.put(Name, d.getTime());
                    }
                    else if(val.getType()==String[].class){
                        String[] v=String[].class.cast(val.get(t));
                        if(v!=null){
                            JSONArray jsArr=new JSONArray();
                            for(int x=0;x<v.length;x++) {
                                jsArr.put(v[x]);
                            }
                            jsObj.put(Name, jsArr);
                        }
                    }
                    else if(val.getType()==List.class){
                        List<?> lst=(List<?>) val.get(t);
                        if(lst!=null){
                            JSONArray jsObjA=new JSONArray();
                            // Each element is converted through its own public fields, so a list
                            // of Strings or boxed numbers does not yield the plain values.
                            for (Object p : lst) {
                                jsObjA.put(ObjecttoJSON(p));
                            }
                            jsObj.put(Name,jsObjA);
                        }
                    }
                    else if(DataType.contains("java.lang")){
                        jsObj.put(Name, val.get(t));
                    }
                    else if(val.getType()==long.class){
                        jsObj.put(Name, val.getLong(t));
                    }
                    else if(val.getType()==boolean.class) {
                        jsObj.put(Name, val.get(t));
                    }
                    else if(val.getType()==byte.class) {
                        jsObj.put(Name, val.getByte(t));
                    }
                    else if(val.getType()==double.class) {
                        jsObj.put(Name, val.getDouble(t));
                    }
                    else if(val.getType()==float.class) {
                        jsObj.put(Name, val.getFloat(t));
                    }
                    else if(val.getType()==int.class) {
                        jsObj.put(Name, val.getInt(t));
                    }
                    else if(val.getType()==short.class) {
                        jsObj.put(Name, val.getShort(t));
                    }
                } catch (Exception e) {
                    Log.e("ERROR",e.getMessage(),e);

                }
            }
        }
        return jsObj;
    }
    /**
     * Turns each element into a T through JSONtoObject; a null array gives null rather than an
     * empty list, and an element that is not a JSON object is skipped after its stack trace is
     * printed. The RuntimeException JSONtoObject throws when T cannot be instantiated is not
     * caught and reaches the caller.
     */
    public static <T> List<T> JSONToList(Class<T> type,JSONArray jsonArray) {
        List<T> Result=new ArrayList<T>();
        if(jsonArray!=null){
            for (int i=0; i<jsonArray.length();i++) {
                try {
                    Result.add(JSONtoObject(type,jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return Result;
        }
        return null;
    }

    private static String convertStandardJSONString(String data_json){
        data_json = data_json.replace("\\", "");
        data_json = data_json.replace("\"{", "{");
        data_json = data_json.replace("}\",", "},");
        data_json = data_json.replace("}\"", "}");
        return data_json;
    }


    /**
     * Expects the text form of data to be a JSON object whose "data" key holds an array of
     * objects; for example {"data":[{"id":1},{"id":2}]} gives two T instances. If the text is not
     * a JSON object, the key is missing or not an array, or T cannot be instantiated, the
     * exception is logged and the list built so far, often empty, is returned.
     */
    public static <T> List<T> objectToList(Class<T> type,Object data) {
        List<T> list = new ArrayList<T>();
        try {
            JSONObject jsonRootObject = objectToJSONObject(String.valueOf(data));
            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
            if (jsonArray == null) return null;
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    list.add(JSONtoObject(type, jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return list;
    }
    /**
     * Lets Jackson's ObjectMapper.convertValue map jsonObject onto T; T needs a no-arg constructor
     * because newInstance runs first, and any failure in construction or mapping prints a stack
     * trace and returns null.
     */
    public static <T> T JSONMapperToObject(Class<T> type, Object jsonObject){
        try {
            T Instance = type.newInstance();
            ObjectMapper mapper = new ObjectMapper();
            Instance = mapper.convertValue(jsonObject, type);
            return Instance;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads jsObj into a new T by matching keys to public field names. Each getter throws
     * JSONException for a missing or unconvertible key, and that exception is swallowed without
     * logging, so the field keeps its constructor value. An InstantiationException is rethrown as
     * a RuntimeException, while an IllegalAccessException is logged and yields null.
     */
    public static <T> T JSONtoObject(Class<T> type,JSONObject jsObj){
        try {
            T Instance = type.newInstance();
            Field[] fields = type.getFields();
            for (int i = 0; i < fields.length; i++) {
                Field val = fields[i];
                String DataType = val.getType().getName();
                String Name = val.getName();
                try {
                    // A missing key makes getJSONArray throw, so the list field stays at its
                    // default rather than becoming an empty list.
                    if(DataType.compareTo("java.util.List")==0){
                        JSONArray lstJsonArray= jsObj.getJSONArray(Name);
                        Type fieldType = val.getGenericType();
                        Class<?> cl = (Class<?>) ((ParameterizedType) fieldType)
                                .getActualTypeArguments()[0];
                        val.set(Instance, JSONToList(cl,lstJsonArray));
                    }else if(val.getType()==String[].class){
                        if(jsObj.has(Name)){
                            JSONArray jsArr=jsObj.getJSONArray(Name);
                            if(jsArr!=null){
                                int jlength=jsArr.length();
                                String[] lst=new String[jlength];
                                for(int x=0;x<jlength;x++){
                                    lst[x]=jsArr.getString(x);
                                }
                                val.set(Instance, lst);
                            }
                        }
                    }else if(val.getType()==String.class){
                        val.set(Instance, jsObj.getString(Name));
                    }else if(val.getType()==Long.class || val.getType()==long.class){
                        val.set(Instance, jsObj.getLong(Name));
                    }else if(val.getType()==Boolean.class|| val.getType()==boolean.class){
                        val.set(Instance, jsObj.getBoolean(Name));
                    }else if(val.getType()==Byte.class || val.getType()==byte.class){
                        // Values wrap to the byte range: 300 becomes 300 - 256 = 44.
                        val.set(Instance,Integer.valueOf(jsObj.getInt(Name)).byteValue());

                    }else if(val.getType()==Double.class || val.getType()==double.class){
                        val.set(Instance,jsObj.getDouble(Name));
                    }else if(val.getType()==Float.class || val.getType()==float.class){
                        Double dv=jsObj.getDouble(Name);
                        float fv=dv.floatValue();
                        val.set(Instance,fv);

                    }else if(val.getType()==Integer.class || val.getType()==int.class){
                        val.set(Instance,jsObj.getInt(Name));
                    }else if(val.getType()==Short.class || val.getType()==short.class){
                        // Same int-to-short wrap as in contentValueToObject, so 70000 is stored as
                        // 4464.
                        double d=jsObj.getInt(Name);
                        short s=(short) d;
                        val.set(Instance,s);
                    }
                    else if(DataType.compareTo("java.util.Date")==0){
                        long ms=jsObj.getLong(Name);
                        Date d=new Date(ms);
                        val.set(Instance,d);
                    }
                }catch(Exception ex){

                }
            }
            return Instance;
        } catch (IllegalAccessException e) {
            Log.e("ERROR",e.getMessage(),e);
        } catch (InstantiationException e) {
            Log.e("ERROR",e.getMessage(),e);
            throw new RuntimeException("Cannot Instantiation class "+type.getSimpleName());
        }
        return null;
    }
    public static ContentValues ObjecttoContentValue(Object t){
        ContentValues val=new ContentValues();
        Field[] fields=t.getClass().getFields();
        for(int i=0;i<fields.length;i++) {
            Field fl=fields[i];
            String Name=fl.getName();
            SQLUtil.NotDBField notDBField=fl.getAnnotation(SQLUtil.NotDBField.class);
            if(notDBField!=null){
                continue;
            }
            try {
                if(fl.getType()==String[].class){
                    String[] v=String[].class.cast(fl.get(t));
                    if(v!=null){
                        JSONArray jsArr=new JSONArray();
                        for(int x=0;x<v.length;x++) {
                            jsArr.put(v[x]);
                        }
                        val.put(Name, jsArr.toString());
                    }
                }
                // A plain if rather than else if, but no field is both String[] and List, so at
                // most one branch writes the field.
                if(fl.getType()==List.class){
                    List<?> lst=(List<?>) fl.get(t);
                    if(lst!=null){
                        JSONArray jsObjA=new JSONArray();
                        for (Object p : lst) {
                            jsObjA.put(ObjecttoJSON(p));
                        }
                        val.put(Name,jsObjA.toString());
                    }
                }
                else if(fl.getType()==String.class){
                    val.put(Name, (String)fl.get(t));
                }else if(fl.getType()==Long.class){
                    val.put(Name, (Long)fl.get(t));
                }
                else if(fl.getType()==Boolean.class){
                    val.put(Name, (Boolean)fl.get(t));
                }
                else if(fl.getType()==Byte.class){
                    val.put(Name, (Byte)fl.get(t));
                }
                else if(fl.getType()==Double.class){
                    val.put(Name, (Double)fl.get(t));
                }
                else if(fl.getType()==Float.class){
                    val.put(Name, (Float)fl.get(t));
                }
                else if(fl.getType()==Integer.class){
                    val.put(Name, (Integer)fl.get(t));
                }
                else if(fl.getType()==Short.class){
                    val.put(Name, (Short)fl.get(t));
                }
                else if(fl.getType()==Date.class){
                    Date d=(Date)fl.get(t);
                    if(d!=null){
                        // Stored as epoch milliseconds; a null Date is stored as an empty string
                        // rather than a null value.
                        long ms=d.getTime();
                        val.put(Name,ms);
                    }else  val.put(Name,"");
                }
                else if(fl.getType()==long.class){
                    val.put(Name, fl.getLong(t));
                }
                else if(fl.getType()==boolean.class) {
                    val.put(Name, fl.getBoolean(t));
                }
                else if(fl.getType()==byte.class) {
                    val.put(Name, fl.getByte(t));
                }
                else if(fl.getType()==double.class) {
                    val.put(Name, fl.getDouble(t));
                }
                else if(fl.getType()==float.class) {
                    val.put(Name, fl.getFloat(t));
                }
                else if(fl.getType()==int.class) {
                    val.put(Name, fl.getInt(t));
                }
                else if(fl.getType()==short.class) {
                    val.put(Name, fl.getShort(t));
                }
            } catch (Exception e) {
                Log.e("ERROR",e.getMessage(),e);

            }
        }
        return val;
    }
    /**
     * Copies each key according to the value's runtime class: arrays become their JSON text, and
     * Strings, Booleans, Doubles, Integers and Longs keep their type. Values of any other class,
     * such as a nested JSONObject or JSONObject.NULL, are not added, so a JSON null leaves the key
     * absent.
     */
    public static ContentValues JSONToContentValue(JSONObject jsObj){
        ContentValues val=new ContentValues();
        Iterator<String> keys =jsObj.keys();
        while(keys.hasNext()){
            String key = keys.next();
            try {
                Object value=jsObj.get(key);
                Class<? extends Object> type=value.getClass();
                if(type==JSONArray.class){
                    val.put(key, jsObj.getJSONArray(key).toString());
                }
                else if(type==String.class) {
                    val.put(key, jsObj.getString(key));
                }
                else if(type==Boolean.class || type==boolean.class) {
                    val.put(key, jsObj.getBoolean(key));
                }
                else if(type==Double.class || type==double.class) {
                    val.put(key, jsObj.getDouble(key));
                }
                else if(type==Integer.class || type==int.class) {
                    val.put(key, jsObj.getInt(key));
                }
                else if(type==Long.class|| type==long.class) {
                    val.put(key, jsObj.getLong(key));
                }
            } catch (JSONException e) {
                Log.e("ERROR",e.getMessage(),e);

            }
        }
        return val;
    }


    /**
     * Fills a new T from the cursor's current row, so the cursor must already be moved onto a row.
     * Each public field takes the column of the same name; a missing column or SQL NULL leaves the
     * field at its constructor default. Returns null only when T cannot be instantiated or
     * accessed.
     */
    public static <T> T cursorToObject(Class<T> type,Cursor c){
        try {
            T Instance=type.newInstance();
            Field[] fields=type.getFields();
            for(int i=0;i<fields.length;i++) {
                Field val=fields[i];
                String Name=val.getName();
                try {
                    int index=c.getColumnIndex(Name);
                    if(index<0)continue;
                    if(c.isNull(index))continue;
                    if(val.getType()==String.class){
                        val.set(Instance, c.getString(index));

                    }
                    else if(val.getType()==String[].class){
                        // The column holds the JSON array text that ObjecttoContentValue writes
                        // for String[] fields.
                        if(c.getString(index)!=null){
                            JSONArray jsArr=new JSONArray(c.getString(index));
                            String[] lst=new String[jsArr.length()];
                            for(int x=0;x<jsArr.length();x++){
                                lst[x]=jsArr.getString(x);
                            }
                            val.set(Instance, lst);
                        }
                    }else if(val.getType()==List.class){
                        if(c.getString(index)!=null){
                            // Same format for List fields; as in contentValueToObject, a raw List
                            // field fails the ParameterizedType cast and is logged.
                            JSONArray jsArr=new JSONArray(c.getString(index));
                            Type fieldType = val.getGenericType();
                            Class<?> lstType = (Class<?>) ((ParameterizedType) fieldType).getActualTypeArguments()[0];
                            val.set(Instance, JSONToList(lstType, jsArr));
                        }
                    } else if(val.getType()==Long.class || val.getType()==long.class)
                        val.set(Instance,c.getLong(index));
                    else if(val.getType()==Double.class || val.getType()==double.class)
                        val.set(Instance,c.getDouble(index));
                    else if(val.getType()==Float.class || val.getType()==float.class)
                        val.set(Instance,c.getFloat(index));
                    else if(val.getType()==Integer.class || val.getType()==int.class)
                        val.set(Instance,c.getInt(index));
                    else if(val.getType()==Byte.class || val.getType()==byte.class)
                        val.set(Instance,(byte)c.getInt(index));
                    else if(val.getType()==Short.class || val.getType()==short.class)
                        val.set(Instance,(short)c.getInt(index));
                    else if(val.getType()==Boolean.class || val.getType()==boolean.class){
                        // Any nonzero value maps to true, not only 1; for example 2 and -1 both
                        // give true.
                        if(c.getInt(index)==0)val.set(Instance,false);
                        else val.set(Instance,true);
                    }
                    else if(val.getType()==Date.class){
                        // A stored 0 is read as no date, so a Date at exactly epoch millisecond 0
                        // also comes back as null.
                        long value= c.getLong(index);
                        if(value==0){
                            val.set(Instance,null);
                        }else val.set(Instance,new Date(value));
                    }

                }catch(Exception e){
                    Log.e("ERROR",e.getMessage(),e);

                }
            }
            return Instance;
        } catch (IllegalAccessException e) {
            Log.e("ERROR",e.getMessage(),e);
        } catch (InstantiationException e) {
            Log.e("ERROR",e.getMessage(),e);
        }
        return null;
    }

    /**
     * Kept at runtime so ObjecttoJSON's getAnnotation call can see it; fields carrying it are left
     * out of JSON output. ObjecttoContentValue ignores it and checks SQLUtil.NotDBField instead.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value=ElementType.FIELD)
    public @interface NotConvert{

    }
    /**
     * Converts each element with ObjecttoJSON; a null list gives null, unlike toJSONArray, which
     * gives an empty array, and elements must be non-null because ObjecttoJSON calls getClass on
     * them.
     */
    public static <T> JSONArray listObjectClass2JSONArray(List<T> listObj) {
        if (listObj == null) return null;
        JSONArray jsonArray = new JSONArray();
        for (T objectClass: listObj) {
            jsonArray.put(ObjecttoJSON(objectClass));
        }
        return jsonArray;

    }
    /**
     * Convert Object to JSONObject Result null if other JSONObject
     */
    public static JSONObject objectToJSONObject(Object object) {
        // JSONTokener.nextValue reads only the first JSON value of object.toString() and ignores
        // text after it; "[1,2]" yields a JSONArray, so null is returned. A parse error is logged
        // and also gives null, and object itself must not be null.
        Object json = null;
        try {
            json = new JSONTokener(object.toString()).nextValue();
        } catch (JSONException e) {
            Log.e("ERROR", e.getMessage(), e);
        }
        if (json instanceof JSONObject) return (JSONObject) json;
        return null;
    }
    public static JSONArray objectToJSONArray(Object object){
        Object json = null;
        try {
            // Same parsing as objectToJSONObject, but only an array result is kept; "{}" therefore
            // gives null.
            json = new JSONTokener(object.toString()).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json instanceof JSONArray) return (JSONArray) json;
        return null;
    }


    /**
     * Puts each element as it is, without ObjecttoJSON, so Strings, numbers and JSON values are
     * stored directly and other objects are not converted field by field; a null collection gives
     * an empty array.
     */
    public static <T> JSONArray toJSONArray(final Collection<T> list) {
        final JSONArray result = new JSONArray();
        if (list == null) return result;
        for (T obj : list) {
            result.put(obj);
        }
        return result;
    }


}
