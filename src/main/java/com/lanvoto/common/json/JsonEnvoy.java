/*
 * Converts between Java objects and JSON text by reflection, through static methods only. Writing
 * runs from toJson into builderEntityToJson, which walks the non-static, non-final fields of a
 * class and its superclasses and passes maps, lists, arrays and key-value pairs to
 * builderMapToJson, builderListJson and builderObjKvJson, all appending pieces to a JSonBuilder.
 * Reading runs from toEntity into analysisMapJson and analysisListJson, which scan the char array
 * once and build JSonTreeEntity, JSonRodEntity and JSonLeafEntity nodes holding leaf values and
 * offsets into that array. toEntity then turns these nodes into a Map of strings, a List, or a
 * bean filled by setObjEntity.
 */
package com.lanvoto.common.json;

import com.lanvoto.common.json.joggle.JSonField;
import com.lanvoto.common.util.SpeedReflex;
import com.lanvoto.common.util.StringEnvoy;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>JSON信使的辅助类，避免耦合</p>
 */
public class JsonEnvoy
{
    
    // 一些常用的JSON字符串标示
    /**
     * 左中括号的ASCii码-- [
     */
    private static final char AS_TAG = (char)91;
    
    /**
     * 左大括号的ASCii码-- {
     */
    private static final char OS_TAG = (char)123;
    
    /**
     * 右中括号的ASCii码-- ]
     */
    private static final char AE_TAG = (char)93;
    
    /**
     * 右大括号的ASCii码-- }
     */
    private static final char OE_TAG = (char)125;
    
    /**
     * 冒号的ASCii码--:
     */
    private static final char COLON_TAG = (char)58;
    
    /**
     * 逗号的ASCii码--,
     */
    private static final char COA_TAG = (char)44;
    
    /**
     * \的ASCii码--\ 反斜杠，属于JSON字符串中的转移符
     */
    private static final char BACKSLASH_TAG = (char)92;
    
    /**
     * 双引号的ASCii码-- "
     */
    private static final char QUOTE_TAG = (char)34;
    
    /**
     * Only static methods are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private JsonEnvoy()
    {
    }
    
    /**
     * <p>将对象实例转化成JSON字符串</p>  
     * @param entity 普通的对象实例或Map；链表类型返回null
     * @return JSON字符串，当参数为null，或者传参对象类型为父类Object时返回null
     */
    public static String toJson(Object entity)
    {
        if (entity == null)return null;
        Class cls = entity.getClass();
        // isAssignableFrom(Object.class) holds only when cls is Object itself, so a bare new
        // Object() yields null while every subclass goes on.
        if ( cls.isAssignableFrom(Object.class) )
        {
            return null;
        }
        //处理Map
        if ( entity instanceof Map)
        {
            // A Map is written from its entries in the map's own iteration order, each key taken
            // as a String.
            return builderMapToJson((Map<String, Object>)entity);
        }
        //处理链表
        if (entity instanceof List)
        {
            // A top-level List yields null; lists are only written when they sit inside an object,
            // a map or another list.
            return null;
        }       
        // Anything else is walked as a bean, with every piece going into one builder whose pieces
        // are joined once at the end.
        JSonBuilder jsonBuilder = new JSonBuilder();
        builderEntityToJson( jsonBuilder, cls, entity );
        return jsonBuilder.toJson();
    }

    private static String builderMapToJson(Map<String, Object> map)
    {
        // Each map gets its own builder, so the length test in toMapStr counts only this map's
        // text; the finished string is returned whole and, when nested, appended to the outer
        // builder as a single piece.
        JSonBuilder jsonBuilder = new JSonBuilder();
        jsonBuilder.append(OS_TAG);//添加左大括号[{]--对象字符串开始
        Set<Map.Entry<String, Object>> set =  map.entrySet();
        for (Map.Entry<String, Object> entry : set)
        {
           toMapStr(jsonBuilder, entry.getKey(), entry.getValue());
        }
        jsonBuilder.append(OE_TAG);//添加右大括号[}]--对象字符串结束
        return jsonBuilder.toJson();
    }
    
    private static void toMapStr(JSonBuilder jsonBuilder, String key, Object value)
    {
        // Length 1 means only the opening brace has been written, so every entry but the first is
        // preceded by a comma; for {"a":1 the length is 6 and the next entry gets one.
        if (jsonBuilder.length() > 1)
        {
            jsonBuilder.append(COA_TAG);//添加逗号[,]
        }//逗号：分割HASH表的每个键值对之间，简单数据链表中各元素之间
        // Unlike bean fields, map values are all written through builderObjKvJson, nulls included,
        // which come out as null.
        builderObjKvJson(jsonBuilder, key, value);
    }
    
    /**=============================== 数据格式化为JSON字符串BEGIN ==================================*/
    /**
     * <p>Function: 把自定义的对象实例一步一步转换成JSON字符串 <br/> </p> 
     * @param jsonBuilder JSON字符串构造器
     * @param cls 对象实例对应的类
     * @param entity 当前需要遍历成员属性的对象实例
     */
    @SuppressWarnings("rawtypes")
    private static void builderEntityToJson(JSonBuilder jsonBuilder, Class cls, Object entity)
    {
        // 嵌套的Map与链表不按属性遍历
        if ( entity instanceof Map )
        {
            // A nested map is rendered by builderMapToJson into its own string and added as one
            // piece.
            jsonBuilder.append( builderMapToJson( (Map<String, Object>)entity ) );
            return;
        }
        // A list passed in place of a bean, as from a list element or a map value, is written as a
        // JSON array.
        if ( isSuperInterface(cls, List.class) )
        {
            builderListJson(jsonBuilder, entity);
            return;
        }
        jsonBuilder.append(OS_TAG);//添加左大括号[{]--对象字符串开始
        // 当前对象的正文起点，用于判断是否需要在键值对前加逗号
        int objectStart = jsonBuilder.length();
        //获取对象中所有的属性
        
        // A class with no fields, such as an empty bean, gives null here and is written as {}.
        Field[] allFields = getSuperAllField(cls);
        // Fields come in getSuperAllField order, the class's own before those of its superclasses.
        for ( int index = 0; allFields != null && index < allFields.length; index++ )
        {
            Field field = allFields[index];
            // Made accessible so private fields can be read by field.get below.
            field.setAccessible(true);
            //判断是否是非final、非静态成员属性
            if( !Modifier.isFinal( field.getModifiers() ) && !Modifier.isStatic( field.getModifiers() ) )
            {
                String key = field.getName();
                // Names such as serialVersionUID and the synthetic this$0 outer reference are
                // dropped by name before the value is read.
                if( isFilterParameters(key) )
                {
                    continue;
                }
                Object object = null;
                try
                {
                    // If reading fails the stack trace is printed and the value stays null, so the
                    // field is left out like a null one.
                    object = field.get(entity);
                } 
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                //当且仅当值不为空时，用此"名值对"组装JSON字符串
                if( object != null)
                {
                    String alias = null;
                    //判断属性是否需要重命名
                    JSonField jsonKeyAlias = field.getAnnotation( JSonField.class );
                    if ( jsonKeyAlias != null )
                    {
                        // noSerialize drops the field entirely; it is checked only for non-null
                        // values, which are the only ones written anyway.
                        boolean noSerialize = jsonKeyAlias.noSerialize();
                        if ( noSerialize )
                            continue;
                        alias = jsonKeyAlias.value();
                    }
                    // An empty alias keeps the field name as the key.
                    if( StringEnvoy.isNotEmpty( alias ) )
                    {
                        key = alias;
                    }
                    // objectStart, not 1, is the threshold because this builder may already hold
                    // outer text; the comma is written before the type split so both branches
                    // below get it.
                    if (jsonBuilder.length() > objectStart)
                    {
                        jsonBuilder.append(COA_TAG);//添加逗号[,]
                    }//逗号：分割HASH表的每个键值对之间，简单数据链表中各元素之间
                    // The runtime class decides, so a field declared as Object that holds an
                    // Integer is written as a bare number.
                    Class typeClx = object.getClass();// 属性的数据类型
                    // Basic types include primitive arrays; builderObjKvJson writes int[]{1,2} as
                    // ["1","2"], since builderListJson quotes every basic element.
                    if ( isBasicDataType(typeClx) )//当数据是基础数据类型时[int,double,String],直接组装为JSON字符串“名值对”--“key”:value
                    {
                        builderObjKvJson(jsonBuilder, key, object);
                        continue;
                    }
                    //处理键的头部
                    jsonBuilder.append(QUOTE_TAG);//添加双引号["]
                    jsonBuilder.append(key);//添加键
                    jsonBuilder.append(QUOTE_TAG);//添加双引号["]
                    jsonBuilder.append(COLON_TAG);
                    //判断属性是否是链表类型 -- 链表类型只要求到集合类LIST接口，具体实现不定
                    // Anything that is not basic and not a List is walked field by field as an
                    // object.
                    if (isSuperInterface(typeClx, List.class))
                    { 
                        builderListJson(jsonBuilder, object);
                    }
                    else
                    {
                        builderEntityToJson(jsonBuilder, typeClx, object);
                    }
                }
            }
        }
        jsonBuilder.append(OE_TAG);//添加右大括号[}]--对象字符串结束
    }
    
    private static void builderListJson(JSonBuilder jsonBuilder, Object values)
    {
        jsonBuilder.append(AS_TAG);//添加左中括号[[]--链表字符串开始
        // Elements are taken out with toArray so the loop runs over a fixed array, and index + 1
        // against its length tells the last element.
        List list = (List)values;
        Object[] array = list.toArray();
        for (int index = 0; index < array.length; index++)
        {
            
            Object object = array[index];
            // A null element is written as null.
            Class objClx = object == null ? null : object.getClass();
            if( objClx == null )
            {
                jsonBuilder.append( "null" );
            }else if( isBasicDataType(objClx) )
            {
                // Every basic element is quoted and escaped, so a List holding 1 and true is
                // written as ["1","true"], unlike bean fields where numbers stay bare.
                jsonBuilder.append( QUOTE_TAG );//添加双引号["]
                jsonBuilder.append( escapeJson( String.valueOf( object ) ) );//添加值
                jsonBuilder.append( QUOTE_TAG );//添加双引号["]
            }else
            {
                // 递归处理
                builderEntityToJson(jsonBuilder, objClx, object);
            }
            // A comma follows every element but the last: for three elements, after indexes 0 and
            // 1.
            if (index + 1 != array.length)
            {
                jsonBuilder.append(COA_TAG);//添加逗号[,]
            }
        }
        jsonBuilder.append(AE_TAG);//添加右中括号[]]--链表字符串结束
    }
    
    /**
     * Writes "key":value into the given builder; the key goes in as given, the value by the branch
     * rules below, and no comma is added here, so callers place the separator first.
     */
    private static void builderObjKvJson(JSonBuilder builder, String key, Object values)
    {
        builder.append( QUOTE_TAG );//添加双引号["]
        builder.append( key);//添加键
        builder.append( QUOTE_TAG );//添加双引号["]
        builder.append( COLON_TAG );
        // Only String values are quoted and escaped. Maps, lists and the caller's own classes,
        // which only Map values bring here, are written as JSON; arrays as lists of their
        // elements; numbers, Character, enums, other JDK types and null unquoted through
        // String.valueOf.
        if( values instanceof String ) //当值类型是字符串的时候，加上双引号
        {
            builder.append( QUOTE_TAG );//添加双引号["]
            builder.append( escapeJson( (String)values ) );//添加值
            builder.append( QUOTE_TAG );//添加双引号["]
        }else if ( values instanceof Map || values instanceof List || values != null
                        && values.getClass().getClassLoader() != null && !(values instanceof Enum) )
        {
            // Classes whose getClassLoader() returns null, as primitive arrays do, never take this
            // branch and fall to the array or String.valueOf branches.
            builderEntityToJson( builder, values.getClass(), values );
        }else if ( values != null && values.getClass().isArray() )
        {
            // Elements are boxed one at a time through java.lang.reflect.Array and written as a
            // list, so long[]{5} becomes ["5"].
            List list = new LinkedList();
            for ( int index = 0; index < Array.getLength(values); index++ )
            {
                list.add( Array.get(values, index) );
            }
            builderListJson( builder, list );
        }else
        {
            builder.append( String.valueOf( values ) );//添加值
        }
    }

    /**
     * <p>Function: 转义字符串中的双引号、反斜杠与控制字符 <br/> </p>
     */
    private static String escapeJson(String text)
    {
        // Presized to the input length, since escaping only adds characters; a"b becomes a\"b and
        // a tab becomes \t.
        StringBuilder builder = new StringBuilder( text.length() );
        for ( char ch : text.toCharArray() )
        {
            if ( ch == QUOTE_TAG || ch == BACKSLASH_TAG )
            {
                builder.append( BACKSLASH_TAG ).append( ch );
            }else if ( ch == '\n' )
            {
                builder.append( "\\n" );
            }else if ( ch == '\r' )
            {
                builder.append( "\\r" );
            }else if ( ch == '\t' )
            {
                builder.append( "\\t" );
            }else if ( ch < ' ' )
            {
                builder.append( String.format( "\\u%04x", (int)ch ) );
            }else
            {
                builder.append( ch );
            }
        }
        return builder.toString();
    }

    /**
     * <p>Function: 还原escapeJson转义过的字符串 <br/> </p>
     */
    private static String unescapeJson(String text)
    {
        // Without a backslash there is nothing to undo, so the same String is returned.
        if ( text.indexOf( BACKSLASH_TAG ) < 0 )
            return text;
        StringBuilder builder = new StringBuilder( text.length() );
        for ( int index = 0; index < text.length(); index++ )
        {
            char ch = text.charAt( index );
            // A backslash as the last character has no follower and is kept as is.
            if ( ch == BACKSLASH_TAG && index + 1 < text.length() )
            {
                // The character after the backslash replaces both; any escape not listed below,
                // such as \" or \\, yields that character itself, so a\"b becomes a"b.
                ch = text.charAt( ++index );
                if ( ch == 'n' )
                    ch = '\n';
                else if ( ch == 'r' )
                    ch = '\r';
                else if ( ch == 't' )
                    ch = '\t';
                else if ( ch == 'b' )
                    ch = '\b';
                else if ( ch == 'f' )
                    ch = '\f';
                else if ( ch == 'u' && index + 4 < text.length() )
                {
                    ch = (char)Integer.parseInt( text.substring( index + 1, index + 5 ), 16 );
                    index += 4;
                }
            }
            builder.append( ch );
        }
        return builder.toString();
    }
    /**=============================== 数据格式化为JSON字符串END ==================================*/
    
    
    /**=============================== JSON字符串解析为具体对象BEGIN ==================================*/
    /**
     * <p>Function: 将能够表示对象实例的JSON字符串--反格式化成正常的java对象实例. </p> 
     * @param <T> 泛型
     * @param targetClass 解析后的显示对象实例对应的Class，用于后面的操作
     * @param json 用来解析的JSON字符串，格式必须是 { "key":{},"key":[],"key":""}
     * @return 显示对象实例，可以强转成 Map<String, String>，List<Object>或者是其他javaBean
     * 
     */
    @SuppressWarnings("unchecked")
    public static <T> T toEntity(Class<T> targetClass, String json)
    {
        if( StringEnvoy.isEmpty(json) ||  targetClass == null)
            return null;
        // Object itself is refused as in toJson, since isAssignableFrom(Object.class) holds only
        // for Object.
        if ( targetClass.isAssignableFrom(Object.class) )
            return null;
        //新建根解析对象
        T result = null;
        
        // Surrounding whitespace is removed so that the first and last characters are the
        // brackets.
        json = json.trim();
        char[] jsonArray = json.toCharArray();
        //检查此JSON的完整性，首尾须是成对的{}或[]
        boolean isLegalJson = (jsonArray[jsonArray.length - 1] - jsonArray[0]) == 2;
        if ( isLegalJson )
        { 
            //解析JSON正文，并封装为map
            JSonTreeEntity treeEntity = null;
            JSonRodEntity rodEntity = null;
            //判断字符串头部标志位
            if( jsonArray[0] == OS_TAG )
            {
                treeEntity = new JSonTreeEntity();
                analysisMapJson(treeEntity, jsonArray, 1, jsonArray.length - 1);
            }else 
            {
                rodEntity = new JSonRodEntity();
                analysisListJson(rodEntity, jsonArray, 1, jsonArray.length - 1);
            }
            // Matches Map.class (Object was refused above); HashMap.class does not and falls
            // through to the bean branch. Only the '{' path fills treeEntity, so the JSON must be
            // an object here.
            if(targetClass.isAssignableFrom(Map.class))
            {
                //生成解析后的数据
                Map<String,String> resultMap = new HashMap<String, String>();
                
                // The result is a HashMap, so the source order kept by leafMap is not carried
                // over.
                Set<String> keySet = treeEntity.leafMap.keySet();
                for( String key : keySet )
                {
                    Object obj = treeEntity.leafMap.get( key );
                    String value;
                    if( obj instanceof JSonRodEntity )
                    {
                        JSonRodEntity sonRodEntity = (JSonRodEntity) obj;
                        // Nested arrays and objects are returned as their raw JSON text, cut from
                        // the char array by the span analysisMapJson stored, brackets included.
                        value = new String(jsonArray, sonRodEntity.startIndex,
                                        sonRodEntity.length);
                    }else if ( obj instanceof JSonTreeEntity )
                    {
                        JSonTreeEntity sonTreeEntity = (JSonTreeEntity) obj;
                        value = new String(jsonArray, sonTreeEntity.startIndex,
                                        sonTreeEntity.length);
                    }else
                    {
                        JSonLeafEntity leafEntity = (JSonLeafEntity)obj;
                        // Leaves give their unescaped text, unquoted; a leaf with no value set
                        // gives the string null.
                        value = String.valueOf( leafEntity.value );
                    }
                    resultMap.put(key, value);
                }
                result = (T)resultMap;
            }else if (targetClass.isAssignableFrom(List.class))
            {
                LinkedList resultList = null;
                if ( rodEntity.rodList != null && !rodEntity.rodList.isEmpty() )
                {
                    resultList = new LinkedList();
                    for ( Object obj : rodEntity.rodList )
                    {
                        Object value = null ;
                        if ( obj instanceof JSonTreeEntity )
                        {
                            JSonTreeEntity sonTreeEntity = (JSonTreeEntity)obj;
                            // The element class is looked for on targetClass's generic superclass;
                            // when it stays unknown the break ends the loop, so the list keeps
                            // only the elements before the first object.
                            Type genType = targetClass.getGenericSuperclass();
                            Class entityClass = null;
                            if( ParameterizedType.class.isInstance(genType) ) 
                            {
                                ParameterizedType parameterizedType = (ParameterizedType)genType;   
                                entityClass = (Class)parameterizedType.getActualTypeArguments()[0];
                            }
                            // List and its super-interfaces have no generic superclass, so the
                            // element type stays unknown, as for Object.
                            if ( entityClass == null || entityClass.isAssignableFrom(Object.class) )break;
                            Field[] allFields = getSuperAllField( entityClass );
                            // An element class with no fields makes the whole call return null.
                            if( allFields == null || allFields.length == 0 )return null;
                            //创建对象
                            value = createEntity( entityClass );
                            // Each object element is a fresh instance filled from its node like a
                            // top-level bean.
                            setObjEntity(allFields, value, jsonArray, sonTreeEntity);
                        }else if( obj instanceof JSonLeafEntity )
                        {
                            JSonLeafEntity leafEntity = (JSonLeafEntity)obj;
                            // Scalar elements are added as strings whatever they looked like in
                            // the JSON: [1,2] gives "1" and "2".
                            value = String.valueOf( leafEntity.value );
                        }
                        resultList.add( value );
                    }
                }
                
                result = (T)resultList;
            }else
            {
                // Any other target is treated as a bean; a class with no fields at all yields
                // null.
                Field[] allFields = getSuperAllField( targetClass );
                if( allFields == null || allFields.length == 0 )
                    return null;
                //创建对象
                result = (T) createEntity(targetClass);
                // Without a usable no-argument constructor createEntity returns null, the field
                // writes in setObjEntity fail and are printed, and null is returned.
                setObjEntity(allFields, result, jsonArray, treeEntity);
            }
        }
        return result;
    }

    /**
     * Fills the fields of result from the keys of one parsed object node, reading raw text out of
     * json by the offsets the nodes hold; keys with no matching field are ignored and fields with
     * no key keep their current values.
     */
    private static void setObjEntity(Field[] fields,
                    Object result, char[] json, JSonTreeEntity rootEntity)
    {
        //给一个空的实例对象赋值
        for ( Field entityField : fields )
        {
            //设置通过反射调取到的属性
            entityField.setAccessible(true);//开启访问权限
            // Lookup uses the JSonField alias when one is given, as toJson writes it; fields
            // marked noSerialize are left out.
            String key = entityField.getName();
            JSonField jsonKeyAlias = entityField.getAnnotation( JSonField.class );
            if ( jsonKeyAlias != null )
            {
                if ( jsonKeyAlias.noSerialize() )
                    continue;
                if ( StringEnvoy.isNotEmpty( jsonKeyAlias.value() ) )
                    key = jsonKeyAlias.value();
            }
            Object subEntity = rootEntity.leafMap.get( key );
            if( subEntity != null )
            {
                Object value = null;
                Class fieldType = entityField.getType();
                if( subEntity instanceof JSonRodEntity )
                { 
                    JSonRodEntity rodEntity = (JSonRodEntity)subEntity;
                    // Any field type that a String can be assigned to, such as String, Object or
                    // CharSequence, receives the array's raw text, e.g. [1,2] as it appears.
                    if ( fieldType.isAssignableFrom(String.class) )
                    {
                        value = new String( json, rodEntity.startIndex, rodEntity.length );
                    }else if ( fieldType.isAssignableFrom(List.class) )
                    {
                        // Matches fields typed List or a supertype such as Collection; ArrayList
                        // or array fields match neither test, so value stays null and they keep
                        // their value. The element class comes from the declared type argument,
                        // List<Item> giving Item.
                        Type genType = entityField.getGenericType();
                        Class entityClass = null;
                        if( ParameterizedType.class.isInstance(genType) ) 
                        {
                            ParameterizedType parameterizedType = (ParameterizedType)genType;   
                            entityClass = (Class)parameterizedType.getActualTypeArguments()[0];
                        }
                        Field[] typeFields = SpeedReflex.getInstance().getAllField( entityClass );
                        // When the element class has no fields the field is skipped and keeps its
                        // value.
                        if( typeFields == null || typeFields.length == 0 ) continue;
                        List listValue = new LinkedList();
                        for ( Object subObj : rodEntity.rodList )
                        {
                            // An instance is made for every element, then replaced by the leaf's
                            // string for scalar elements, so a List<Integer> field ends up holding
                            // Strings.
                            Object typeResult = createEntity(entityClass);
                            if ( subObj instanceof JSonTreeEntity )
                            {
                                JSonTreeEntity treeEntity = (JSonTreeEntity)subObj;
                                setObjEntity( typeFields, typeResult, json, treeEntity );
                            }else if (subObj instanceof JSonLeafEntity)
                            {
                                JSonLeafEntity leafEntity = (JSonLeafEntity)subObj;
                                typeResult = leafEntity.value;
                            }
                            listValue.add( typeResult );
                        }
                        value = listValue;
                    }
                }else if (subEntity instanceof JSonTreeEntity)
                {
                    JSonTreeEntity treeEntity = (JSonTreeEntity)subEntity;
                    if ( fieldType.isAssignableFrom(String.class) )
                    {//字符串属性直接保存对象的原始JSON文本
                        value = new String( json, treeEntity.startIndex, treeEntity.length );
                    }else
                    {
                        //嵌套对象
                        Field[] typeFields = SpeedReflex.getInstance().getAllField( fieldType );
                        // When SpeedReflex reports no fields for the type, the field is skipped
                        // and keeps its value.
                        if( typeFields == null || typeFields.length == 0 ) continue;
                        //创建一个空的嵌套对象
                        Object typeResult = createEntity( fieldType );
                        //给新的空的嵌套对象赋值
                        setObjEntity(typeFields, typeResult, json, treeEntity);
                        value = typeResult;
                    }
                }else 
                {
                    // Leaf text is converted by the declared type name: "12" for an int field
                    // gives 12, for a String field stays "12"; text that does not parse as the
                    // number type throws out of toEntity.
                    JSonLeafEntity leafEntity = (JSonLeafEntity)subEntity;
                    //基本类型数据
                    value = classNameToClassValue( fieldType.getName(), leafEntity.value );
                }
                // A null value means nothing usable was found, so the field keeps its current
                // value rather than being cleared.
                if( value != null )
                {
                    try
                    {
                        // A value of the wrong type, such as a String for a short field, makes set
                        // throw IllegalArgumentException; it is printed and the remaining fields
                        // go on.
                        entityField.set(result, value);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * <p>Function: 解析JSON数组. </p> 
     * @param rodEntity 存放解析结果的数组节点
     * @param json JSON字符数组
     * @param start 数组正文的起始索引
     * @param end 解析的结束索引
     */
    private static void analysisListJson(JSonRodEntity rodEntity, 
                    char[] json, int start, int end)
    {
        //先判断链表中是否是简单数据类型,简单数据类型的最小标识就是","， 对象的最小标识是"{"
        int nextIndex = start, elementStart = nextIndex;
        // The element kind is fixed by the character right after '[': '{' means objects, anything
        // else, a space included, means scalars.
        boolean isMapEntity = json[nextIndex] == OS_TAG;
        // Stops at the first ']' character; for [] that is start itself, so the body never runs
        // and rodList stays empty.
        for (; json[nextIndex] != AE_TAG; nextIndex++) 
        {
            if ( isMapEntity )
            {
                if ( json[nextIndex] == OS_TAG )
                {
                    JSonTreeEntity treeEntity = new JSonTreeEntity();
                    // The nested object is parsed from just after its '{' and stores the index of
                    // its closing '}' in length, which becomes the new position, so the loop's
                    // increment moves past it.
                    analysisMapJson( treeEntity, json, nextIndex + 1, end );
                    rodEntity.rodList.add( treeEntity );
                    nextIndex = treeEntity.length;                
                }
            }else
            {
                // Reads one character ahead to find the last element, which has no comma after it.
                boolean isEnd = json[nextIndex + 1] == AE_TAG;
                if ( json[nextIndex] == COA_TAG || isEnd )
                {
                    //字符串元素去掉双引号
                    int offset = json[elementStart] == QUOTE_TAG ? 1 : 0;
                    // Skips an opening quote; with no quote, the element starts at elementStart.
                    int strOffset = elementStart + offset;
                    // At isEnd, nextIndex is on the last character before ']': a quoted element's
                    // closing quote, left out, or an unquoted element's last character, kept. For
                    // ["a","b"], "b" starts at 6 and is 7-6 = 1 char long; for [1,2], 2 is 3-3+1.
                    offset = isEnd ? offset - 1 : offset;
                    String value = unescapeJson( new String( json, strOffset , nextIndex - strOffset - offset) );
                    JSonLeafEntity leafEntity = new JSonLeafEntity();
                    leafEntity.value = value;
                    rodEntity.rodList.add( leafEntity );
                    // The next element starts right after the comma, so a space after it is kept
                    // in the value: [1, 2] gives " 2".
                    elementStart = nextIndex + 1;
                }
            }
        }
        // length holds the index of the closing ']' for now so the caller can resume after it;
        // analysisMapJson then turns it into a span.
        rodEntity.length = nextIndex;
    }


    /**
     * <p>Function: 解析JSON对象，把键与原子数据、数组、子对象对应起来<br/> 
     */
    private static void analysisMapJson(JSonTreeEntity rootEntity, char[] json, int start, int end)
    {
        // Scans one object from start, keeping its state in rootEntity: quotes bracket keys and
        // string values, ':' starts a value, ',' ends one, and the first unquoted ']' or '}' ends
        // the object. Arrays and objects after ':' go to the matching parser and index jumps to
        // their closing character. The value must follow ':' directly; anything else, a space
        // included, starts a leaf. A backslash marks the next character as escaped, and a doubled
        // backslash cancels itself.
        for (int index = start; index <= end; index++) 
        {
            if( QUOTE_TAG == json[index] && !rootEntity.isEscape )//当前没有转义
            {
                // The first unescaped quote opens a token and records the char after it as
                // startIndex; the next one closes it and sets length. For {"ab":1} the quotes at 1
                // and 4 give startIndex 2 and length 2, the key ab.
                boolean isHasIndex = rootEntity.startIndex != -1;
                if( isHasIndex )
                {
                    rootEntity.length = index - rootEntity.startIndex;
                }else
                {
                    //开始索引
                    rootEntity.startIndex = index + 1;
                }
                // isInContent flips on every unescaped quote, so ':' and ',' inside a quoted key
                // or value are ignored.
                rootEntity.isInContent = !rootEntity.isInContent;
            }else if ( COLON_TAG == json[index] && !rootEntity.isEscape &&
                               !rootEntity.isInContent )
            { //必须是以未转义\的形式并且不在字符串内部
                // The key is cut from the last quoted token; the character right after ':' decides
                // the value kind.
                int nextIndex = index + 1;
                //解析键正文
                String key = new String( json, rootEntity.startIndex, rootEntity.length);
                //找到了冒号，开始解析冒号\的后面
                Object crtEntity;
                if ( json[ nextIndex ] == AS_TAG )
                {
                    //再往下走，处理List
                    JSonRodEntity rodEntity = new JSonRodEntity();
                    //解析Json自己要记住这个数据的key
                    rootEntity.leafMap.put(key, rodEntity);
                    //定位起始索引
                    int offset = nextIndex + 1;
                    //处理新的JSON对象
                    analysisListJson(rodEntity, json, offset, end);
                    //真实分析JSON的游走
                    index = rodEntity.length;
                    //当前JSON对象的startIndex和length
                    rodEntity.startIndex = nextIndex;
                    // length now becomes the span from '[' through ']', used later to cut the
                    // array's raw text; for "k":[1] with '[' at 5 and ']' at 7 it is 3.
                    rodEntity.length = rodEntity.length - nextIndex + 1;

                    crtEntity = rodEntity;
                }else if ( json[nextIndex] == OS_TAG )
                {
                    //是个对象，{ { { {} }    } } 递归处理
                    JSonTreeEntity treeEntity = new JSonTreeEntity();
                    //解析Json自己要记住这个数据的key
                    rootEntity.leafMap.put(key, treeEntity);
                    //定位起始索引
                    int offset = nextIndex + 1;
                    //处理新的JSON对象
                    analysisMapJson(treeEntity, json, offset, end);
                    //真实分析JSON的游走
                    index = treeEntity.length;
                    
                    //设置对象原始信息
                    treeEntity.startIndex = nextIndex;
                    // length held the nested '}' index, which was used above to move index; from
                    // here on it is the span from the '{' at nextIndex through that '}'.
                    treeEntity.length = treeEntity.length - nextIndex + 1;
                    
                    //设置冒号后面的文本
                    crtEntity = treeEntity;
                }else 
                {
                    //开始处理原子数据String--知道是简单字符串(对象的正文可以是字符串。。。)，
                    //原子数据肯定不在其他结构内，可以是相对最短的--简单类型，
                    JSonLeafEntity leafEntity = new JSonLeafEntity();
                    leafEntity.key = key;
                    //设置原子数据的key
                    rootEntity.leafMap.put(key, leafEntity);
                    //置默认值
                    rootEntity.reset();//清零
                    //因为字符串表达的特殊性，解析方式与其他基本不同，
                    //   这里只做最基本的处理，直接置前，定位起始索引
                    if ( json[nextIndex] != QUOTE_TAG )
                    {
                        // An unquoted value starts at nextIndex right away; a quoted one leaves
                        // startIndex at -1 so its opening quote sets it, as for keys. For {"n":12}
                        // the value starts at 5.
                        rootEntity.startIndex = nextIndex ;
                    }
                    crtEntity = leafEntity;
                }
                // crtEntity remembers which node the coming ',' or closing bracket should finish.
                rootEntity.crtEntity = crtEntity;
            }else if( COA_TAG == json[index] && !rootEntity.isEscape && !rootEntity.isInContent)
            {
                //原子数据的参数截取已接近尾声，可以开始给原子数据赋值
                //当前"对象"是原子数据
                if( rootEntity.crtEntity instanceof JSonLeafEntity )
                {
                    JSonLeafEntity leafEntity = rootEntity.getCrtEntity();
                    // length is still -1 only for unquoted values, which run up to the comma: for
                    // {"n":12,...} that is 7 - 5 = 2 characters.
                    if( rootEntity.length == -1 )
                    {
                        rootEntity.length = index - rootEntity.startIndex;
                    }
                    // Escape sequences are undone; unquoted values keep their spaces.
                    String value = unescapeJson( new String( json, rootEntity.startIndex, rootEntity.length ) );
                    leafEntity.value  = value;
                    leafEntity.isComplete = true;
                }
                //注销并且清0，准备解析下一个JSON原子数据
                rootEntity.reset();//清零
            }  else if (( json[index] == AE_TAG || json[index] == OE_TAG )  && 
                    !rootEntity.isEscape &&  !rootEntity.isInContent )
            {
                //结束符，未转义且不在字符串内部
                if( rootEntity.crtEntity instanceof JSonLeafEntity )
                {
                    // A leaf still pending at the closing bracket is the object's last value and
                    // is finished here the same way as at a comma.
                    JSonLeafEntity leafEntity = rootEntity.getCrtEntity();
                    if( !leafEntity.isComplete )//当前原子数据值需要补充完，或者是第一次处理解析此原子数据
                    {
                        //为-1的时候说明没有设置值（非字符串原子数据）
                        if( rootEntity.length == -1)
                        {
                            rootEntity.length = index - rootEntity.startIndex;
                        }
                        String value = unescapeJson( new String( json, rootEntity.startIndex, rootEntity.length ) );
                        leafEntity.value  = value;
                        leafEntity.isComplete = true;
                    }
                }
                //属于当前对象的一些取值
                rootEntity.length = index;
                //当整个对象的JSON字符串完整的时候，一定以"}"/"]"结尾
                return;        
            }
            // 记录当前字符是否为未被转义的反斜杠，供处理下一个字符时判断转义
            rootEntity.isEscape = !rootEntity.isEscape && BACKSLASH_TAG == json[index] ;
        }
    }

    /**
     * <p>Function: 判断是否是过滤属性 <br/> 
     */
    private static boolean isFilterParameters(String key) 
    {
        // Only these exact names are skipped, and only when writing; setObjEntity does not consult
        // this list.
        return "serialVersionUID".equals(key) 
                        || "$change".equals(key) //InstantRun
                        || "this$0".equals(key)//非静态内部类的外部类引用
                        || "shadow$_monitor_".equals(key);//Monitor
    }

    /**
     * <p>Function: 快速判断是否有这个接口. <br/> 
     * @param clx 这个类
     * @param interfaceClx 这个接口
     * @return 是否具有这个接口
     */
    private static boolean isSuperInterface(Class clx, Class interfaceClx)
    {
        // Also true for interfaces inherited through a superclass or a super-interface.
        return interfaceClx.isAssignableFrom(clx);
    }
    
    /**
     * <p>Function: 获取一个类的所有属性：包括父类中的属性 <br/> 
     * @param targetClass 需要获取的类
     * @return 所有属性，没有属性时返回null
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Field[] getSuperAllField(Class targetClass)
    {
        Field [] allFields = null;
        // Collects fields from targetClass up the superclass chain, stopping at Object, whose
        // fields are never included; the subclass's fields come first. targetClass must be a
        // class, since the walk relies on getSuperclass reaching Object.
        List<Field> fieldList = new LinkedList<Field>();
        //这里开始取父类中的私有属性
        for ( Class cls = targetClass; !cls.isAssignableFrom(Object.class); 
                        cls = cls.getSuperclass() )
        {
            // Each level's fields come from SpeedReflex and are added without filtering;
            // builderEntityToJson drops static and final ones itself, setObjEntity does not.
            Field [] fields =  SpeedReflex.getInstance().getAllField(cls);
            for (Field field : fields)
            {
                fieldList.add( field );
            }
        }

        // An empty list gives null rather than an empty array, which callers test for.
        int size = fieldList.size();
        if( size > 0 ){
            allFields = new Field[size];
            fieldList.toArray( allFields );
        }
        
        return allFields;
    }
    
    /**
     * <p>Function: 通过反射直接创建对象实例 <br/> 
     * @param cls 对象对应的Class
     * @return 新建的对象实例
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object createEntity(Class cls)
    {
        // Uses the no-argument constructor of any access; a missing constructor, an abstract class
        // or a throwing constructor prints the trace and returns null.
        Object result = null;
        Constructor constructor;
        try
        {
            constructor = cls.getDeclaredConstructor();
            constructor.setAccessible( true );
            result = constructor.newInstance();
        } catch (Exception e)
        {
            e.printStackTrace();
        } 
        return result;
    }

    
    private static Object classNameToClassValue(String typeName, String value)
    {

        // Compares type names, so "int" and "java.lang.Integer" both lead to Integer.parseInt.
        // String and Object types, and null text, are returned as they are; other types get the
        // text trimmed first.
        if ( value != null && !String.class.getName().equals(typeName)
                        && !Object.class.getName().equals(typeName) ) {
            value = value.trim();
            if ( Integer.class.getName().equals(typeName) || 
                            int.class.getName().equals(typeName))
            {
                // Number text that does not parse throws NumberFormatException, which nothing here
                // catches.
                return Integer.parseInt( value );
            }else if ( Double.class.getName().equals(typeName) || 
                            double.class.getName().equals(typeName) ) 
            {
                return Double.parseDouble( value );
            }else if ( Long.class.getName().equals(typeName) || 
                            long.class.getName().equals(typeName) )
            {
                return Long.parseLong( value );  
            }else if ( Boolean.class.getName().equals(typeName) || 
                            boolean.class.getName().equals(typeName) )
            {
                // parseBoolean gives true only for true in any letter case; any other text gives
                // false rather than an error.
                return Boolean.parseBoolean( value );
            }else if ( Float.class.getName().equals(typeName) || float.class.getName().equals(typeName) )
            {
                return Float.parseFloat( value );
            }
        }
       // Types not listed, such as short, char or enums, get the trimmed String back, which
       // field.set then rejects unless the field accepts a String.
       return value;
    }
    
    /**
     * <p>Function: 是否是基础类型. <br/> 
     * @param clx 类
     * @return 是否是基础类型
     */
    @SuppressWarnings("rawtypes")
    private static boolean isBasicDataType(Class clx)
    {
        // Classes are matched exactly, so BigDecimal or any subclass counts as non-basic and is
        // walked as an object.
        return  clx == Integer.class       ||
                clx == int.class         ||
                clx == int[].class        ||
                clx == Long.class          ||
                clx == long.class         ||
                clx == long[].class       ||
                clx == Double.class        ||
                clx == double.class       ||
                clx == double[].class      ||
                clx == Float.class        ||
                clx == float.class       ||
                clx == float[].class      ||
                clx == Boolean.class       ||
                clx == boolean.class      ||
                clx == boolean[].class    ||
                clx == Character.class     ||
                clx == char.class         ||
                clx == char[].class       ||
                clx == Byte.class          ||
                clx == byte.class         ||
                clx == byte[].class       ||
                clx == Short.class         ||
                clx == short.class        ||
                clx == short[].class      ||
                clx == String.class;
    }
}
