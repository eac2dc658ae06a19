package cn.bralaro.core.util;

import java.util.UUID;

/** Makes unique task ids. */
public class NameGenerator {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
