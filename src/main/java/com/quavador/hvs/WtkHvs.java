package com.quavador.hvs;

/**
 * Static JNI bindings to the native "hvs" library. newHvs returns the handle that every other call
 * takes, and deleteHvs destroys it. Events are not pushed to Java: callers poll getHvsMsg, which
 * is synchronous.
 */
public class WtkHvs {
	static {
		// Runs once, when the class is first used. If the library is not built for the device ABI,
		// that first use throws UnsatisfiedLinkError.
		System.loadLibrary("hvs");
	}

	/**
	 * 创建Hvs实例，传入产品key，产品id，参数设置等信息，返回句柄
	 * 
	 * @param jni_productKey
	 *            WisDom 网站产品key列表中的产品key
	 * @param jni_userinfo
	 *            用户信息，可选 。参数是json 结构 {"userId":"用户Id"}
	 * @param jni_params
	 *            参数设置, 如果没有特殊需求，可以传入空字符串 ""
	 * @return long 句柄
	 */
	public static native long newHvs(String jni_productKey, String jni_userinfo,
			String jni_params);

	/**
	 * 销毁释放Hvs实例
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @return int
	 */
	public static native int deleteHvs(long jni_handler);

	/**
	 * 重置Hvs类型，用于某些特殊即需重置Hvs类型的功能。
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @return int
	 */
	public static native int resetHvs(long jni_handler);

	/**
	 * 授权HVS实例
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @param jni_type
	 *            类型 ， 1:accessKey授权类型 2:deviceId授权类型
	 * @param jni_key
	 *            key
	 * @param jni_secretKey
	 *            secretKey
	 * @return int 授权成功/失败 0/-1
	 */
	public static native int authHvs(long jni_handler, int jni_type,
			String jni_key, String jni_secretKey);

	/**
	 * 开启Hvs实例
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @param jni_vadStatus
	 *            是否开启VAD 参数：true：开启VAD false：关闭VAD
	 * @param jni_envinfo
	 *            环境信息，非必须。如果没有则可以传入空 参考：环境信息传入也要遵循上述Hvs输入类型，例如
	 *            send=text。环境信息一般传入构造好的json 结构
	 *            jni_Text="{"latitude":"39.908722","longitude":"116.397499"}";
	 * @return int ： 0：开启Hvs成功 -1：开启Hvs失败
	 */
	public static native int startHvs(long jni_handler, boolean jni_vadStatus,
			Object[] jni_envinfo);

	/**
	 * 关闭Hvs实例
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @return int： 0：关闭Hvs成功 -1：关闭Hvs失败
	 */
	public static native int stopHvs(long jni_handler);

	/**
	 * 向Hvs实例分块传入数据
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @param jni_buffer
	 *            传入数据
	 * @param count
	 *            传入数据的长度
	 * @return 0：传入成功 -1：输入失败
	 */
	public static native int feedHvs(long jni_handler, byte[] jni_buffer,
			int count);

	/**
	 * 获取Hvs实例的回调通知[同步方式]，即主动去获取传递事件
	 * 
	 * @param jni_handler
	 *            实例句柄
	 * @return HvsMsg结构的内容java 类型 {int msgype; // 消息类型
	 *         String msgStr; // 消息传递信息 int value; // 消息传递参数值 }
	 */
	public static native WtkHvsMsg getHvsMsg(long jni_handler);

}
