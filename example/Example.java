/*
 * Runs the library end to end once. It writes a string through a disk-backed cache with Base64
 * storage, round-trips a small bean through JSON, and appends a log line, printing each result.
 */
import com.lanvoto.common.cache.CacheConfig;
import com.lanvoto.common.cache.DefaultDataPolicy;
import com.lanvoto.common.cache.EasyCacheConsole;
import com.lanvoto.common.json.JsonEnvoy;
import com.lanvoto.common.log.LogDog;

import java.io.File;
import java.util.Arrays;

/**
 * Run after the build: java -cp target/classes example/Example.java
 */
public class Example {

    public static class User {
        public String name;
        public int age;
    }

    public static void main(String[] args) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "lanvoto-example");

        EasyCacheConsole cache = new EasyCacheConsole(
                new CacheConfig(new File(dir, "cache").getPath(), new DefaultDataPolicy()));
        cache.write("greeting", "hello cache");
        // Dropping the memory copy makes the next read come from the file under the cache folder.
        cache.clearMemory();
        System.out.println("cache: " + cache.readToString("greeting"));

        User user = new User();
        user.name = "Ann";
        user.age = 30;
        String json = JsonEnvoy.toJson(user);
        User back = JsonEnvoy.toEntity(User.class, json);
        System.out.println("json: " + json + " -> " + back.name + ", " + back.age);

        LogDog.initLogSavePath(dir.getPath(), "example");
        LogDog.saveLog("example line\n");
        // Log files land in the LogDog/main folder under the path given to initLogSavePath.
        System.out.println("log: " + Arrays.toString(new File(dir, "LogDog/main").list()));
    }
}
