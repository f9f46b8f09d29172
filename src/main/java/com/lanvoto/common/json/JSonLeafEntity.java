/*
 * Scalar parser node: value holds its unescaped text; analysisMapJson sets isComplete once it
 * stores that text.
 */
package com.lanvoto.common.json;

/**
 * <p>叶子节点</p>
 */
public class JSonLeafEntity 
{   
    public String key;
    
    public String value;
    
    public boolean isComplete = false;  
            
    JSonLeafEntity() 
    {
    }

   @Override
    public String toString()
    {
        return "YSonSubEntity { key=" + key + ", value=" + value + " }";
    }
}
