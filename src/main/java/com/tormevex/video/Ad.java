/*
 * Plain data holder with public fields and no behaviour: strings start as "" and lists as empty
 * ArrayLists, so a field left unset reads as empty rather than null, and every int other than code
 * starts at 0.
 */
package com.tormevex.video;

import java.util.ArrayList;

/** One ad as AdParser reads it; code 0 is a success, and a response that can't be read keeps -1. */
public class Ad {
	public int code = -1;
	public String msg = "";
	public String lpg = "";
	public String deep_link = "";
	public String html = "";
	public int adtype;
	/**
	 * Each list is created per instance, so adding to one ad's list never affects another ad.
	 */
	public ArrayList<String> imp = new ArrayList<String>();
	public ArrayList<String> click = new ArrayList<String>();

	public String video_url = "";
	public int duration;
	public String video_html = "";
	public String video_hurl = "";
	public ArrayList<String> video_start = new ArrayList<String>();
	public ArrayList<String> video_imp = new ArrayList<String>();
	public ArrayList<String> video_click = new ArrayList<String>();
	public int hide_logo;
	public int is_touch;
	public int notify;

	public String pkg = "";
	public String app_name = "";
	public ArrayList<String> down_succ = new ArrayList<String>();
	public ArrayList<String> down_start = new ArrayList<String>();
	public ArrayList<String> install_start = new ArrayList<String>();
	public ArrayList<String> install_succ = new ArrayList<String>();
	public ArrayList<String> active = new ArrayList<String>();
}
