/*
 * Holds two fixed lists of remote image addresses, one male and one female, filled in static
 * initializers that run in textual order after each group of string fields is set. The male list
 * has seven entries and the female list six, and both have the same address as their second entry.
 */
package co.selberex.v1.closet;

import java.util.ArrayList;

public class DownloadsUtil {
	
	public static String maleUrls1 = "http://www.wardrobe-host.example/SelbeRex/a1m.jpg";
	public static String maleUrls2 = "http://www.wardrobe-host.example/SelbeRex/a4mf.jpg";
	public static String maleUrls3 = "http://www.wardrobe-host.example/SelbeRex/b2m.jpg";
	public static String maleUrls4 = "http://www.wardrobe-host.example/SelbeRex/s1m.jpg";
	public static String maleUrls5 = "http://www.wardrobe-host.example/SelbeRex/t3m.jpg";
	public static String maleUrls6 = "http://www.wardrobe-host.example/SelbeRex/t4m.jpg";
	public static String maleUrls7 = "http://www.wardrobe-host.example/SelbeRex/o1m.jpg";
	
	/**
	 * The list holds the string values present at class initialization; reassigning the public
	 * fields later does not change it.
	 */
	public static final ArrayList<String> maleUrls = new ArrayList<String>();
	static
	{
		maleUrls.add(maleUrls1);
		maleUrls.add(maleUrls2);
		maleUrls.add(maleUrls3);
		maleUrls.add(maleUrls4);
		maleUrls.add(maleUrls5);
		maleUrls.add(maleUrls6);
		maleUrls.add(maleUrls7);
	}
	
	public static String femaleUrls1 = "http://www.wardrobe-host.example/SelbeRex/a3f.jpg";
	public static String femaleUrls2 = "http://www.wardrobe-host.example/SelbeRex/a4mf.jpg";
	public static String femaleUrls3 = "http://www.wardrobe-host.example/SelbeRex/b1f.jpg";
	public static String femaleUrls4 = "http://www.wardrobe-host.example/SelbeRex/s1f.jpg";
	public static String femaleUrls5 = "http://www.wardrobe-host.example/SelbeRex/t2f.jpg";
	public static String femaleUrls6 = "http://www.wardrobe-host.example/SelbeRex/o1f.jpg";
	
	/**
	 * Its static block comes after the femaleUrls fields, so they are already set when it runs.
	 */
	public static final ArrayList<String> femaleUrls = new ArrayList<String>();
	static
	{
		femaleUrls.add(femaleUrls1);
		femaleUrls.add(femaleUrls2);
		femaleUrls.add(femaleUrls3);
		femaleUrls.add(femaleUrls4);
		femaleUrls.add(femaleUrls5);
		femaleUrls.add(femaleUrls6);
	}

}
