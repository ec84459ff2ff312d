/*
 * Empty marker type for message bodies, such as PoiContent.
 */
package cn.dralalio.tujing.msg;

public interface Content {
}
