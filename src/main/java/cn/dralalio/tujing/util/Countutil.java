/*
 * Holds a name, an id and a price as process-wide static strings. Any code can set them and read
 * them back later, and each is null until set.
 */
package cn.dralalio.tujing.util;

public class Countutil {
    private static String name;

    private static String id;

    public static String getName() {
        return name;
    }
    public static void setName(String names) {
        name = names;
    }

    public static void setId(String ids) {
        id = ids;
    }
    public static String getId() {
       return id;
    }

    private static String price;

    public static String getPrice() {
        return price;
    }

    public static void setPrice(String prices) {
        price = prices;
    }
}
