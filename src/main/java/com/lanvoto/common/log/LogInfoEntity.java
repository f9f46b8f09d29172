package com.lanvoto.common.log;

import com.lanvoto.common.json.joggle.JSonField;
import com.lanvoto.common.util.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * class name : 　LogInfoEntity <br>
 * describe   : 日志文件 的JSON 实体信息 <br>
 */
public class LogInfoEntity implements Serializable {

    //  一M大小
    private static final int ONE_M_SIZE     = 1024 * 1024;
    // 时间格式化
    private static final String FORMAT_DATE  = "yyyy-MM-dd";
    // 日志文件后缀
    private static final String FILE_END_TAG = ".log";


    //  日志文件标记数值
    private long logNoTag = 0L;
    // 格式化时间,记录日志的时间，按照天来分割
    private String strFormatDate = null;
    // 当前时间
    private long time = 0L;
    //  当前日志文件名
    private String logFileName = null;
    // 对应的主副模式
    private boolean isSlaveMode = false;
    // 日志名称 标记之一
    private String logFileNameTag = null;

    /**
     * Kept out of the JSON-to-object mapping. checkAndUpdate sets it on every check to the file in
     * the folder of the current mode, the one saveLog appends to.
     */
    @JSonField(noSerialize = true)
    private File logFile = null;


    private LogInfoEntity() {
    }

    /**
     * @Title : toBuilder
     * @Description : 新建一个日志文件实体
     * @return LogInfoEntity
     */
    public static LogInfoEntity toBuilder(String logFileNameTag) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(FORMAT_DATE);
        Date date = new Date();
        String currentDate = sDateFormat.format(date);

        LogInfoEntity logEntity = new LogInfoEntity();
        // 设置 格式化时间
        logEntity.setFormatDate(currentDate);
        // 设置时间戳
        logEntity.setTime(date.getTime());
        // 设置 当前 logFileNameTag
        logEntity.setFileTag(logFileNameTag);

        return logEntity;
    }

    /**
     * @Title : setFileTag
     * @Description : 设置日志文件名 标记
     * @return void
     */
    private void setFileTag(String logFileNameTag) {
        this.logFileNameTag = logFileNameTag;
    }

    /**
     * @param date
     * @return void
     * @Title : setFormatDate
     * @Description : 设置格式化时间
     */
    private void setFormatDate(String date) {
        this.strFormatDate = date;
    }

    /**
     * @param time
     * @return void
     * @Title : setTime
     * @Description : 设置时间戳
     */
    private void setTime(long time) {
        this.time = time;
    }

    /**
     * @return void
     * @Title : newLogFile
     * @Description : 创建一个新的日志文件
     */
    private void newLogFile() {
        // 生成 logFileName
        logFileName = logFileNameTag + "_" + strFormatDate + "_" + logNoTag + "_" + FILE_END_TAG;
    }

    /**
     * @param logPath  : 日志文件所在的目录
     * @param isUpdate
     * @return void
     * @Title : checkAndUpdate
     * @Description : 是否更新
     */
    private void checkAndUpdate(String logPath, AtomicBoolean isUpdate) {
        if (logFileName == null) {
            // Rebuilding the name does not set isUpdate, because it comes from persisted fields
            // and nothing new needs saving.
            newLogFile();
        }
        // logFile 不参与序列化，且随主副模式换目录，每次按当前目录重建
        logFile = new File(logPath, logFileName);
        // 判断 文件 是否 大于 一M
        if (logFile.length() > ONE_M_SIZE) {
            // 标记浅 +1
            logNoTag++;
            // Rollover happens once the file exceeds ONE_M_SIZE (1048576 bytes). For example,
            // 1048577 bytes moves the number from 0 to 1, giving "app_<yyyy-MM-dd>_1_.log" for tag
            // "app".
            newLogFile();
            // This is only ever set to true here. The caller clears it beforehand and persists the
            // entity when it comes back true.
            isUpdate.set(true);
        }

        // 判断 时间戳 是否是同一天
        boolean isSameDay = DateUtils.isToday(time);
        // A new day resets the number to 0 even if the size check just raised it, so each day
        // starts at "_0_".
        if (!isSameDay) {
            // 格式化时间
            SimpleDateFormat dateFormat = new SimpleDateFormat(LogInfoEntity.FORMAT_DATE);
            Date date = new Date();
            // 设置时间戳
            time = date.getTime();
            // 设置 格式化时间
            strFormatDate = dateFormat.format(date);
            // 设置标记项
            logNoTag = 0;
            // 创建新的日志文件
            newLogFile();
            isUpdate.set(true);
        }
    }

    /**
     * @param logPath : 日志文件所在的目录
     * @return java.lang.String
     * @Title : getLogFileName
     * @Description : 获取当前 日志名
     */
    public String getLogFileName(String logPath, AtomicBoolean isUpdate) {
        // Not a plain getter: it may advance the number or the date, and the caller must save
        // those changes.
        checkAndUpdate(logPath, isUpdate);

        return logFileName;
    }

    /**
     * @return void
     * @Title : setSlaveMode
     * @Description :  设置主副模式
     */
    public void setSlaveMode(boolean isSlaveMode) {
        this.isSlaveMode = isSlaveMode;
    }

    /**
     * @return boolean
     * @Title : isSlaveMode
     * @Description : 是否是副模式
     */
    public boolean isSlaveMode() {
        return isSlaveMode;
    }
}
