/*
 * Object parser node and scan state: leafMap keeps child nodes by key in source order, while
 * startIndex, length, isEscape, isInContent and crtEntity track the token being read; reset clears
 * all but isEscape and leafMap.
 */
package com.lanvoto.common.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>JSON对象节点</p>
 */
public class JSonTreeEntity
{   

    public Map<String, Object> leafMap;
    public Object crtEntity;
    public int startIndex;
    public int length;
    public boolean isEscape;
    public boolean isInContent;
            
    JSonTreeEntity() 
    {
        startIndex = length = -1;  
        isEscape = isInContent = false;
        leafMap = new LinkedHashMap<String, Object>();
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getCrtEntity()
    {
        return (T)crtEntity;
    }
    public void reset()
    {
        crtEntity = null;
        isInContent = false;
        startIndex = length = -1;        
    }
}
