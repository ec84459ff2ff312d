/*
 * Lazily creates a XiaoFengApp on the first getApp call; synchronized stops two callers creating
 * two.
 */
package cn.dralalio.tujing.app;

public class AppUtil {
    public static App app;
    public static synchronized App getApp(){
        if(app==null){
            app = new XiaoFengApp();
        }
        return app;
    }
}
