/*
 * Holds one lazily created, process-wide registry that maps names to arbitrary objects. Every
 * method locks on the single instance, so callers on any thread see a consistent map. Null objects
 * and empty names are ignored when storing or removing.
 */
package cn.dralalio.tujing.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来在浏览器容器中传递api的对象
 */

public class ProviderManage {
	private Map<String,Object> providerMap;
	private static ProviderManage instance;
	public final static String TAG  = "H5ExternalServiceProvider";

	private ProviderManage() {
		providerMap = new HashMap<String,Object>();
	}

	public final static synchronized ProviderManage getInstance(){
		if(instance==null){
			instance = new ProviderManage();
		}
		return instance;
	}

	public final synchronized void setProvider(String name,Object object){
		if(object!=null&&!TextUtils.isEmpty(name)){
			providerMap.put(name, object);
		}
	}

	@SuppressWarnings("unchecked")
	public final synchronized <T>T getProvider(String name){
		return (T) providerMap.get(name);
	}

	public final synchronized void removeProvider(String name){
		if(!TextUtils.isEmpty(name)){
			providerMap.remove(name);
		}
	}

}
