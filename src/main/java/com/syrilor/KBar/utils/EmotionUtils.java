/*
 * Maps emoticon tokens of the form `lkNNN`, backticks included, to drawable resource ids, choosing
 * between two image sets by the application's box string. The static block fills both maps once
 * with the same fifteen keys. Both maps are private, and getImgByName is the only method that
 * reads them.
 */
package com.syrilor.KBar.utils;

import com.syrilor.KBar.IHDApplication;
import com.syrilor.KBar.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*
* 表情转换工具类
*/
public class EmotionUtils implements Serializable {

	private static Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	private static Map<String, Integer> emojiMap_thunder;

	static {
		emojiMap.put("`lk000`", R.drawable.lk000);
		emojiMap.put("`lk001`", R.drawable.lk001);
		emojiMap.put("`lk002`", R.drawable.lk002);
		emojiMap.put("`lk003`", R.drawable.lk003);
		emojiMap.put("`lk004`", R.drawable.lk004);
		emojiMap.put("`lk005`", R.drawable.lk005);
		emojiMap.put("`lk006`", R.drawable.lk006);
		emojiMap.put("`lk007`", R.drawable.lk007);
		emojiMap.put("`lk008`", R.drawable.lk008);
		emojiMap.put("`lk009`", R.drawable.lk009);
		emojiMap.put("`lk010`", R.drawable.lk010);
		emojiMap.put("`lk011`", R.drawable.lk011);
		emojiMap.put("`lk012`", R.drawable.lk012);
		emojiMap.put("`lk013`", R.drawable.lk013);
		emojiMap.put("`lk014`", R.drawable.lk014);
		
		
		// Uses the same keys as emojiMap but points at the _thunder variants, except `lk014`,
		// which resolves to the plain lk014 image in both sets.
		emojiMap_thunder = new HashMap<String, Integer>();
		emojiMap_thunder.put("`lk000`", R.drawable.lk000_thunder);
		emojiMap_thunder.put("`lk001`", R.drawable.lk001_thunder);
		emojiMap_thunder.put("`lk002`", R.drawable.lk002_thunder);
		emojiMap_thunder.put("`lk003`", R.drawable.lk003_thunder);
		emojiMap_thunder.put("`lk004`", R.drawable.lk004_thunder);
		emojiMap_thunder.put("`lk005`", R.drawable.lk005_thunder);
		emojiMap_thunder.put("`lk006`", R.drawable.lk006_thunder);
		emojiMap_thunder.put("`lk007`", R.drawable.lk007_thunder);
		emojiMap_thunder.put("`lk008`", R.drawable.lk008_thunder);
		emojiMap_thunder.put("`lk009`", R.drawable.lk009_thunder);
		emojiMap_thunder.put("`lk010`", R.drawable.lk010_thunder);
		emojiMap_thunder.put("`lk011`", R.drawable.lk011_thunder);
		emojiMap_thunder.put("`lk012`", R.drawable.lk012_thunder);
		emojiMap_thunder.put("`lk013`", R.drawable.lk013_thunder);
		emojiMap_thunder.put("`lk014`", R.drawable.lk014);
	}

	public static int getImgByName(String imgName) {
		Integer integer;
		// A box string containing this marker selects the thunder set; any other value falls back
		// to the default set.
		if(IHDApplication.getInstance().getBox().contains("LEIKE_OPEN_API FROM JY7000C")){
			integer = emojiMap_thunder.get(imgName);
		}else{
			integer = emojiMap.get(imgName);
		}
		// Unknown tokens give -1 instead of a resource id, including a name without its backticks
		// such as "lk003". Callers must check for -1 before using the result as a drawable.
		return integer == null ? -1 : integer;
	}

}
