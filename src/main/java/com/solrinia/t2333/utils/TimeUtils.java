package com.solrinia.t2333.utils;

public class TimeUtils {
	
	/***************************************
	 * 格式化时间，返回国际化的时间 如： 1. 刚刚 2. 12分钟前 3. 2小时前 4. 3天前 5.
	 * 2月前(30天) 6. 3年前
	 ****************************************/
	public static String formatShowTime(long create_date) {
		String timeStr = "";
		if ((System.currentTimeMillis() ) < create_date) {
			// 服务器时间如果晚于手机时间，则显示刚刚
			timeStr =   "刚刚";
		} else {
			// Minutes round up. For example, 90,001 ms gives 1500 / 1000.0 = 1.5, which becomes 2.
			long delta_minute = (long) Math.ceil((System.currentTimeMillis() - create_date) / 60L / 1000.0F);

			if (delta_minute < 5L) {
				// 5分钟之内
				timeStr = "刚刚";
			} else {
				// 转化为小时
				int delta_hour = (int) Math.ceil(delta_minute / 60);
				// Integer division: 59 minutes gives 0 hours and shows 59分钟前, while 60 minutes
				// gives 1 hour.
				if (delta_hour < 1) {
					timeStr = delta_minute+ "分钟前";
				} else {
					// 转换为天
					int delta_day = (int) Math.ceil(delta_hour / 24);
					if (delta_day < 1) {
						// 不到一天
						timeStr = delta_hour+ "小时前";
					} else {
						// 转换为月
						int delta_month= (int) Math.ceil(delta_day/30);
						// Months are counted as 30 days and years as 12 of those, so 360 days.
						if (delta_month< 1) {
							// 不到一个月
							timeStr = delta_day + "天前";
						} else {
							int delta_year= (int) Math.ceil(delta_month/12);
							if (delta_year < 1) {
								// 不到一年
								timeStr =  delta_month+ "月前";
							} else {
								timeStr = delta_year + "年前";
							}
						}
					}
				}
			}
		}
		return timeStr;
	}
	 

}
