package com.sensorsdata.risk_control.api;

/**
 * These strings are the exact, case-sensitive property keys placed in event JSON. Changing a value
 * renames that property in the data sent.
 */
public interface RCProperty {

    //----------静态属性----------//

    String DEVICE_ID = "$device_id";          //设备唯一标识

    /**
     * SERIAL, SERIAL_NUMBER and CPU_SERIAL are three separate keys.
     */
    String SERIAL = "serial";                 //连接计算机的的Serial

    String USER_AGENT = "user_agent";        //模拟浏览器标记


    //----------动态属性----------//

    //网络信息
    String NETWORK_TYPE = "$network_type";   //网络类型
    String WIFI = "$wifi";                   //是否为WiFi
    String PROXYIP = "proxyIp";              //代理的IP
    String ETHIP = "ethIp";                  //以太网的IP
    String BSSID = "bssid";                  //ap的bssid
    String SSID = "ssid";                    //wifi名称

    //时间信息
    String TIME_ZONE = "time_zone";          //时区

    //基站数据
    String LONGITUDE = "$longitude";        //经度
    /**
     * SARiskControlAPI writes latitude and longitude under these keys as degrees times 10^6, e.g.
     * 30.5 becomes 30500000.
     */
    String LATITUDE = "$latitude";          //纬度

    //App信息
    String APP_VERSION = "$app_version";     //App版本号
    String APP_PACKAGE_NAME = "app_package_name";      //app包名
    String APP_NAME = "app_name";                      //app名称
    String APP_LIST = "app_list";                      //手机上安装的app应用

    //操作系统信息
    String OS = "$os";                       //操作系统
    String OS_VERSION = "$os_version";       //系统版本号
    /**
     * Integer form, sent alongside the $os_version string.
     */
    String OS_VERSION_INT = "os_version_int";       //系统版本号,该值为int值
    String OS_LANGUAGE = "os_language";                     //语言
    String OS_COUNTRY = "os_country";                       //国家/地区

    //手机硬件信息
    String CPU_SERIAL = "cpu_serial";        //序列号
    String CPU_ARCHITECTURE = "cpu_architecture";  //CPU架构
    String CPU_MANUFACTURER = "cpu_manufacturer";  //处理器制造商
    String CPU_MINFREQ = "cpu_minfreq";      //最小频率
    String CPU_MAXFREQ = "cpu_maxfreq";      //最大频率
    String CPU_PROCESSOR_NUM = "cpu_processor_num";//处理器个数
    String CPU_CURFREQ = "cpu_curfreq";      //当前频率
    String CPU_HARDWARE = "cpu_hardware";    //硬件
    String MANUFACTURER = "$manufacturer";   //设备定制商名称
    String MODEL = "$model";                 //设备型号
    String WHETHER_THE_SIMULATOR = "whether_the_simulator";//是否为模拟器
    String SLOPE_DIMENSION = "slope_dimension";        //行进一定距离所耗费的位移
    String SCREEN_BRIGHTNESS = "screen_brightness";   //屏幕亮度（开启自动调节时读取的屏幕亮度）
    String DUMP_ENERGY = "dump_energy";         //行进一定的距离手机所消耗的能量
    String WHETHER_ROOT_OR_PRISON_BREAK = "whether_root_or_prison_break";//是否已root / 越狱

    String PHONE_STORAGE_SPACE = "phone_storage_space";     //手机存储空间
    String PHONE_STORAGE_SPACE_OCCUPANCY = "phone_storage_space_occupancy";//手机存储空间占有率
    String PHONE_MEMORY_SPACE = "phone_memory_space";//手机内存空间
    String PHONE_MEMORY_OCCUPANCY = "phone_memory_occupancy";//手机内存空间占有率

    /**
     * Mixed case differs from the other keys and must stay exactly as written.
     */
    String ANDROID_ID = "AndroidId";        //安卓ID
    String IS_HEADPHONES_ATTACHED = "is_headphones_attached";//是否插有耳机
    String IS_CHARGING = "is_charging";      //是否正在充电
    String LIGHT_FEELING = "light_feeling";   //屏幕亮度（手机对光的敏感程度）
    String SERIAL_NUMBER = "serial_number";   //序列号
    String FINGER_PRINT = "finger_print";    //系统指纹
    String BATTERY_CAPACITY = "battery_capacity";   //电池容量
    String BLUE_MAC = "blue_Mac";    //蓝牙Mac码
    String IS_OPEN_GPS = "is_open_GPS";      //是否打开GPS定位
    String IS_USB = "is_usb";                //是否为Usb充电
    String WHETHER_SIM_CARD_IS_INSERTED = "whether_sim_card_is_inserted";//判断是否安插有SIM卡
    String SIM_IMSI = "sim_imsi";           //SIM卡的IMSI(国际移动用户识别码)
    String IS_PROXY = "is_proxy";                 //是否用户使用Proxy代理
    String SLOPE_ANGLE = "slope_angle";     //手机与地面的夹角
    String RISKCONTROL_LIB_VERSION = "riskcontrol_lib_version";//风控 SDK 的版本号
}
