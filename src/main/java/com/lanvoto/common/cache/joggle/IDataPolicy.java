package com.lanvoto.common.cache.joggle;

/**
 * <p>
 * 数据加密に関するポリシー
 * </p>
 * <p>
 * Function 規範化処理の策略
 * </p>
 */
public interface IDataPolicy
{    
    /**
     * <p>Function: 数据存储时对数据进行加密处理.<br/></p>
     * @param needSave 存储前需要加密处理的明文
     * @return 处理后的密文，用于最终存储
     */
    public  byte[] onEncrypt(String needSave);
    
    /**
     * <p>Function: 读取数据时对数据进行解密处理.<br/></p>
     * @param needDecrypt 存取前需要解密处理的密文
     * @return 处理后的明文，用于使用
     */
    public  String onDecrypt(byte [] needDecrypt);
}
