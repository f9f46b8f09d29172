/*
 * Provides a static logger that does two things: it prints tagged messages to the console, and it
 * appends text to rolling log files on disk. Printing goes through android.util.Log by reflection
 * when that class can be loaded, and to System.out or System.err otherwise. File logging must
 * start with initLogSavePath. That call sets up a root folder with main, slave and compress
 * subfolders, and loads or creates the LogInfoEntity saved as JSON in info.dat. saveLog writes to
 * the main or slave folder depending on the mode. changeSlaveMode moves writes away from main so
 * compress can zip it, and changeMainMode deletes main and renames slave to main. All file and
 * mode changes synchronize on the isSlaveMode object.
 */
package com.lanvoto.common.log;

import com.lanvoto.common.json.JsonEnvoy;
import com.lanvoto.common.storage.FileHelper;
import com.lanvoto.common.storage.ZipFileHelper;
import com.lanvoto.common.util.SpeedReflex;
import com.lanvoto.common.util.StringEnvoy;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * class name : 　LogDog <br>
 * describe   : 简单的日志 内存映射文件版 <br>
 */
public final class LogDog {

    private LogDog() {
    }

    private static final String FORMAT_TIME      = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG              = "LogDog";
    private static final String TAG_HEAD_NORMAL  = "[*]";
    private static final String TAG_HEAD_ERROR   = "[#]";
    private static final String FILE_MAIN        = "main";
    private static final String FILE_SLAVE       = "slave";
    private static final String FILE_COMPRESS    = "compress";
    private static final String INFO_FILE_NAME   = "info.dat";
    /**
     * Controls only the console printing in print; saveLog writes to files whatever this flag is.
     */
    private static       boolean      isDebugModel = true;
    /**
     * These paths stay null until initLogSavePath runs, so saveLog, changeMainMode and
     * changeSlaveMode do nothing before then.
     */
    private static       String       rootPath     = null;
    private static       String       mainPath     = null;
    private static       String       slavePath    = null;
    private static       String       compressPath = null;
    /**
     * Holds the android.util.Log class, or null when it cannot be loaded, in which case print
     * falls back to the console.
     */
    private static       Class<?> sCls         = null;
    /**
     * Serves both as the main/slave flag and as the monitor for every file operation; nested
     * blocks such as saveLog calling getFileName work because Java monitors are reentrant.
     */
    private static AtomicBoolean isSlaveMode       = new AtomicBoolean(false);
    /**
     * Used as an out-parameter for LogInfoEntity.getLogFileName; it must be reset before each call
     * so an old true value does not cause a needless write.
     */
    private static AtomicBoolean isUpdate       = new AtomicBoolean(false);
    /**
     * Null until initLogSavePath; it holds the current file name, number, date and mode that are
     * saved to info.dat.
     */
    private static LogInfoEntity logEntity = null;

    static {
        try {
            // On a plain JVM this throws ClassNotFoundException, which the catch turns into a null
            // class.
            sCls = Class.forName("android.util.Log");
        } catch (Exception e) {
            sCls = null;
        }
    }

    /**
     * @param logFileNameTag : 日志文件名 tag
     * @return LogInfoEntity
     * @Title : crateLogInfoEntity
     * @Description : 创建日志信息实体
     */
    private static LogInfoEntity crateLogInfoEntity(String logFileNameTag) {
        return LogInfoEntity.toBuilder(logFileNameTag);
    }

    /**
     * @return void
     * @Title : saveLogInfoToFile
     * @Description : 保存日志信息实体到文件
     */
    private static void saveLogInfoToFile(LogInfoEntity logEntity) {
        synchronized (isSlaveMode) {
            // info.dat sits directly in rootPath, next to the main, slave and compress folders.
            File logInfoFile = FileHelper.crateFile(rootPath, INFO_FILE_NAME);
            String json = JsonEnvoy.toJson(logEntity);
            // The flag is false here, while the appending saveLog passes true.
            FileHelper.writeFileMemMap(logInfoFile, json.getBytes(), false);
        }
    }

    /**
     * @param path : 当前模式的日志目录
     * @return java.lang.String
     * @Title : getFileName
     * @Description : 获取当前文件名
     */
    private static String getFileName(String path) {
        // Before initLogSavePath there is no entity, so the null result makes saveLog drop the
        // text.
        if (logEntity == null) {
            return null;
        }

        String result;
        synchronized (isSlaveMode) {
            // 是否需要更新
            isUpdate.set(false);
            // getLogFileName sets isUpdate when the current file is over 1 MB, for example
            // 1,048,577 bytes, which increments the file number, or when the stored day is not
            // today, which resets the number to 0.
            result = logEntity.getLogFileName(path, isUpdate);
            // info.dat is rewritten only when the name actually changed, not on every log line.
            if (isUpdate.get()) {
                String json = JsonEnvoy.toJson(logEntity);
                File infoFile = new File(rootPath, INFO_FILE_NAME);
                FileHelper.writeFileMemMap(infoFile, json.getBytes(), false);
            }
        }
        return result;
    }

    /**
     * @param isDebug : 设置是否开启 日志打印
     * @return void
     * @Title : setDebugModel
     * @Description : 设置调试开关
     */
    public static void setDebugModel(boolean isDebug) {
        isDebugModel = isDebug;
    }

    /**
     * @return boolean
     * @Title : isDebugModel
     * @Description :  调试模式标记： 默认 true 开启模式
     */
    public static boolean isDebugModel() {
        return isDebugModel;
    }

    /**
     * @param logSavePath : 日志文件保存文件夹 绝对路径
     * @Title : initLogSavePath
     * @Description : 初始化存储日志的路径
     */
    public static void initLogSavePath(String logSavePath, String logFileNameTag) {
        // An empty path is rejected with an exception instead of producing folders relative to the
        // working directory.
        if (StringEnvoy.isEmpty(logSavePath)) {
            throw new NullPointerException("logSavePath can not be null !!!");
        }

        // Example: "/data/logs" becomes "/data/logs/", which gives rootPath "/data/logs/LogDog"
        // and mainPath "/data/logs/LogDog/main/".
        if (!logSavePath.endsWith(File.separator)) {
            logSavePath += File.separator;
        }

        rootPath = logSavePath + TAG;
        mainPath = rootPath + File.separator + FILE_MAIN + File.separator;
        slavePath = rootPath + File.separator + FILE_SLAVE + File.separator;
        compressPath = rootPath + File.separator + FILE_COMPRESS + File.separator;

        File infoFile = new File(rootPath, INFO_FILE_NAME);
        byte[] data = FileHelper.readFileMemMap(infoFile);
        // A null read is treated as a first run, so a new entity is built and saved.
        if (data == null) {
            logEntity = crateLogInfoEntity(logFileNameTag);
            // 需要创建并保存文件
            saveLogInfoToFile(logEntity);
        } else {
            // With an existing info.dat the logFileNameTag argument is ignored, so the tag from
            // the first run stays in the file names.
            logEntity = JsonEnvoy.toEntity(LogInfoEntity.class, new String(data));
        }
        // Restores the mode saved in info.dat, so a restart keeps writing to the same folder.
        isSlaveMode.set(logEntity.isSlaveMode());
    }

     /**
     * @return void
     * @Title : changeMainMode
     * @Description : 切换到主模式
     */
    public static void changeMainMode() {
        // Does nothing when initLogSavePath has not run.
        if (StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath)) return;

        synchronized (isSlaveMode) {
            // 当前是副模式 则切换
            if (isSlaveMode.get()) {
                // 删除主日志
                clearMainLog();

                // 重命名副到主
                FileHelper.rename(slavePath, mainPath);

                // Main is deleted before slave is renamed into its place; without the delete, the
                // rename would target an existing main folder.
                isSlaveMode.set(false);

                // 更改标记
                logEntity.setSlaveMode(isSlaveMode.get());
                // The new mode is saved at once, so a restart keeps using the main folder.
                String json = JsonEnvoy.toJson(logEntity);

                // This writes info.dat directly, the same way saveLogInfoToFile does.
                FileHelper.writeFileMemMap(new File(rootPath, INFO_FILE_NAME), json.getBytes(), false);
            }
        }
    }

    /**
     * @return void
     * @Title : changeSlaveMode
     * @Description : 切换到副模式
     */
    public static void changeSlaveMode() {
        if (StringEnvoy.isEmpty(mainPath) || StringEnvoy.isEmpty(slavePath)) return;

        synchronized (isSlaveMode) {
            // 当前是主模式 则切换
            if (!isSlaveMode.get()) {
                // No files move: from here on saveLog writes to slavePath, and the main folder
                // stays as it is for compress.
                isSlaveMode.set(true);

                // 更改标记
                logEntity.setSlaveMode(isSlaveMode.get());
                String json = JsonEnvoy.toJson(logEntity);
                FileHelper.writeFileMemMap(new File(rootPath, INFO_FILE_NAME), json.getBytes(), false);
            }
        }
    }

    /**
     * @return boolean
     * @Title : isSlaveMode
     * @Description : 是否是 备份模式
     */
    public static boolean isSlaveMode() {
        // Reading under the shared lock means the caller never sees a mode that is only half
        // switched.
        synchronized (isSlaveMode) {
            return isSlaveMode.get();
        }
    }

    /**
     * @return boolean
     * @Title : clearMainLog
     * @Description : 清理 main日志
     */
    private static boolean clearMainLog() {
        synchronized (isSlaveMode) {
            // Deletes the whole main folder; it is only called from changeMainMode, while still in
            // slave mode.
            return FileHelper.delFile(mainPath);
        }
    }

    /**
     * @return java.io.File
     * @Title : compress
     * @Description : 压缩 并且 获得 压缩包
     */
    public static File compress(String zipFileName) {
        // Stays null when the logger is not in slave mode, when the compress folder cannot be
        // made, or when zipping fails.
        File zip = null;
        synchronized (isSlaveMode) {
            // 当前是副模式 才压缩
            if (isSlaveMode.get()) {

                // 创建 压缩 路径
                File dir = FileHelper.mkdir(compressPath);

                if (dir != null) {
                    // 压缩之 主日志
                    try {
                        // Zips the main folder only in slave mode, when saveLog is writing to
                        // slavePath and not to main.
                        zip = ZipFileHelper.toZip(mainPath, compressPath + zipFileName);

                    } catch (Exception e) {
                        // On failure the whole compress folder is deleted, including any zips made
                        // earlier.
                        e.printStackTrace();
                        // 压缩失败 删除文件夹
                        FileHelper.delFile(dir);
                    }
                }
            }
        }

        return zip;

    }

    /**
     * @param log : 需要 写进日志的 文本
     * @return void
     * @Title : saveLog
     * @Description : 记录下日志
     */
    public static void saveLog(String log) {
        // Empty text is skipped before the lock is taken.
        if (StringEnvoy.isEmpty(log)) {
            return;
        }

        synchronized (isSlaveMode) {
            // Choosing the folder and writing to it happen under one lock, so a mode switch cannot
            // slip in between them.
            String path = isSlaveMode.get() ? slavePath : mainPath;
            // getFileName may move to a new file, by size or by day, before this append.
            saveLog(path, getFileName(path), log);
        }
    }

    /**
     * @param path    : 存储的路径
     * @param fileName: 当前需要存储的文件名
     * @param log     : 需要 写进日志的 文本
     * @return void
     * @Title : saveLog
     * @Description : 追加写入日志文件
     */
    private static void saveLog(String path, String fileName, String log) {
        // A null file name, which means the entity is not loaded, or a null path drops the text
        // silently.
        if (StringEnvoy.isEmpty(path) || StringEnvoy.isEmpty(fileName)) return;

        // 写入到文件
        FileHelper.writeFileMemMap(path, fileName, log.getBytes(), true);
    }

    /**
     * 　　　* @Title : crateMd
     * 　　　* @Description : 生成一段 md 格式文本
     * 　　　* @param url : 接口地址
     * 　　　* @param request : 请求 的实体
     * 　　　* @param respond : 接收 的实体
     * 　　　* @param exception : 异常信息
     * 　　　* @return String
     */
    public static String crateMd(String url, String request, String respond, String exception) {

        // Builds a markdown blockquote with the URL and a local timestamp in FORMAT_TIME; the
        // request, response and exception sections appear only when non-empty, and the text always
        // ends with "---" and a blank line.
        StringBuilder builder = new StringBuilder();
        // url
        builder.append(">\u63a5\u53e3\u5730\u5740: ");
        builder.append(url + "\n");

        // time
        builder.append(">* \u65f6\u95f4: ");
        // 获取当前系统时间
        Date date = new Date();// 获取系统当前的日期

        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_TIME);
        String system_date = sdf.format(date);
        builder.append(system_date + "\n");

        // request
        if (StringEnvoy.isNotEmpty(request)) {
            builder.append(">* \u8bf7\u6c42\u4f53\n");
            // Each body goes in a fenced code block inside the quote; the ">" prefix comes only
            // before the start of the text.
            builder.append(">```\n>" + request + "\n>```\n");
        }

        // respond
        if (StringEnvoy.isNotEmpty(respond)) {
            builder.append(">* \u63a5\u6536\u4f53\n");
            builder.append(">```\n>" + respond + "\n>```\n");
        }

        // exception
        if (StringEnvoy.isNotEmpty(exception)) {
            builder.append(">* \u5f02\u5e38\u4fe1\u606f\n");
            builder.append(">```\n>" + exception + "\n>```\n");
        }

        builder.append("---\n\n");
        return builder.toString();
    }

    /**
     * The one-argument overloads use TAG "LogDog" as the tag, and the first argument of print
     * names the android.util.Log method to call.
     */
    public static void v(String msg) {
        print("v", TAG, msg);
    }

    public static void v(String tag, String msg) {
        print("v", tag, msg);
    }

    public static void d(String tag, String msg) {
        print("d", tag, msg);
    }

    public static void d(String msg) {
        print("d", TAG, msg);
    }

    public static void i(String tag, String msg) {
        print("i", tag, msg);
    }

    public static void i(String msg) {
        print("i", TAG, msg);
    }

    public static void w(String msg) {
        print("w", TAG, msg);
    }

    public static void w(String tag, String msg) {
        print("w", tag, msg);
    }

    public static void e(String tag, String msg) {
        print("e", tag, msg);
    }

    public static void e(String msg) {
        print("e", TAG, msg);
    }

    private static void print(String mtd, String tag, String msg) {
        // When debug mode is off, nothing is printed on Android or on the console.
        if (!isDebugModel) return;

        String tagHead;
        // Only "e" gets the error head "[#]"; v, d, i and w all get "[*]".
        if ("e".equals(mtd)) {
            tagHead = TAG_HEAD_ERROR;
        } else {
            tagHead = TAG_HEAD_NORMAL;
        }

        if (sCls != null) {
            // 不能在同一个包名以内，直接调用 android 的 log
            try {
                // Looks up the static Log method with the same name taking (String, String), for
                // example Log.e for "e".
                Method method = SpeedReflex.getInstance().getMethod(
                        sCls,
                        mtd,
                        new Class[]{String.class, String.class});

                if (method != null) {
                    // Because the method is static, the receiver passed to invoke is ignored; the
                    // tag becomes the head joined to the tag, such as "[#]LogDog".
                    method.invoke(sCls, tagHead + tag, msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {  //　java env

            if ("e".equals(mtd)) {
                // On the console the line looks like "[*]:LogDog:msg"; errors go to System.err.
                System.err.println(tagHead + ":" + tag + ":" + msg);
            } else {
                System.out.println(tagHead + ":" + tag + ":" + msg);
            }
        }
    }

    //  打印方式
    public static void printObj(Object object) {

        // The object must not be null, because getClass is called on it first; every call prints
        // this header and ends with " ) ".
        System.out.println(object.getClass().getName() + " = ( ");
        if (isBasicDataType(object.getClass())) {
            System.out.println(object);
        } else if (object instanceof Collection) {
            Collection collection = (Collection) object;
            // An empty collection or map prints only the header and the closing line.
            if (!collection.isEmpty()) {
                System.out.println("[");

                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    Object value = iterator.next();
                    System.out.println(value);
                }
                System.out.println("]");
            }
        } else if (object instanceof Map) {
            Map map = (Map) object;
            Set<Map.Entry> entrySet = map.entrySet();
            if (!entrySet.isEmpty()) {
                System.out.println("{");
                for (Map.Entry entry : entrySet) {
                    System.out.println(entry.getKey() + ":" + entry.getValue());
                }
                System.out.println("}");
            }
        } else if (object.getClass().isEnum()) {
            System.out.println(object.toString());
        } else {
            // 找到所有属性 判断
            Field[] fields = SpeedReflex.getInstance().getAllField(object.getClass());
            // Each field is read by reflection; null values print as "name : null", and
            // primitives, wrappers, Strings and enums print inline.
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object obj = field.get(object);
                    if (obj == null) {
                        System.out.println(field.getName() + " : null");
                    } else {
                        if (isBasicDataType(obj.getClass())) {
                            System.out.println(field.getName() + " : " + obj);
                        } else if (obj.getClass().isEnum()) {
                            System.out.println(field.getName() + " : " + obj.toString());
                        } else {
                            // A bare Object value has no fields worth showing and is skipped; any
                            // other value, including a nested collection or map, is printed by a
                            // recursive call.
                            if (obj.getClass() != Object.class) {
                                printObj(obj);
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        System.out.println(" ) ");
    }

    /**
     * @return boolean
     * @Title : isBasicDataType
     * @Description : 判断 是否是 基本数据类型（含包装类）或 String
     */
    private static boolean isBasicDataType(Class clx) {
        // Only these types print through their own toString. Anything else goes through the
        // collection, map, enum or field branches of printObj.
        return (
                clx == Integer.class || clx == int.class
                        || clx == Byte.class || clx == byte.class
                        || clx == Short.class || clx == short.class
                        || clx == Long.class || clx == long.class
                        || clx == Double.class || clx == double.class
                        || clx == Float.class || clx == float.class
                        || clx == Boolean.class || clx == boolean.class
                        || clx == char.class || clx == Character.class
                        || clx == String.class
        );
    }

}
