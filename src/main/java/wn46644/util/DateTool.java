/*
 * Static helpers that give today's date as yyyy-MM-dd and turn a minute count into hour-and-minute
 * text.
 */
package wn46644.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTool {

	// 今天的日期，格式 yyyy-MM-dd
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// 分钟数转为显示文字，如 125 -> 2小时05分，5 -> 5分
	public static String FormatTime(int minutes) {
		int hour = minutes / 60;
		int minute = minutes % 60;
		if (hour == 0) {
			return minute + "分";
		}
		// Minutes are zero-padded only after an hour part, so 60 gives 1小时00分.
		return hour + "小时" + (minute < 10 ? "0" : "") + minute + "分";
	}
}
