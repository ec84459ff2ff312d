package cn.dralalio.tujing.util;

/**
 * 搜索相关工具类
 *
 */
public class SearchUtil {
}
