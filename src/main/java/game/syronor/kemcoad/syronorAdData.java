/*
 * Holds one language's ad set: campaign fields, a list of per-ad maps, a list of ad bitmaps and a
 * public weight total, all through plain getters and setters.
 */
package game.syronor.kemcoad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class syronorAdData {
	private String appid;
	private String platform;
	private String endDay;
	private String utmsource;
	private String utmcampaign;
	private String jumpurl;
	/**
	 * setAddataList replaces this list with a shallow copy, so later changes to the caller's list
	 * are not seen here.
	 */
	private List<Map<String,Object>> addata = new ArrayList<Map<String,Object>>();
	private List<Bitmap> adimgres = new ArrayList<Bitmap>();
	public int weighttotal = 0;	// 加重合計値

	public List<Map<String,Object>> getAddataList(){ return addata; }
	public void setAddata(Map<String,Object> data){ addata.add(data); }
	public void setAddataList(List<Map<String,Object>> data){ addata.clear(); addata = null; addata = new ArrayList<Map<String,Object>>(data); }

	public List<Bitmap> getAdImgList(){ return adimgres; }
	/**
	 * Throws IndexOutOfBoundsException for an index outside the image list.
	 */
	public Bitmap getAdImg(int indexnum){ return adimgres.get(indexnum); }
	public void setAdImg(Bitmap data){ adimgres.add(data); }
	/**
	 * Clears the old list, then stores a new copy of data, so the caller's list can be cleared
	 * afterwards without effect.
	 */
	public void setAdImgList(List<Bitmap> data){ adimgres.clear(); adimgres = null; adimgres = new ArrayList<Bitmap>(data); }

	public String getAppid(){ return appid; }
	public void setAppid(String data){ appid = data; }

	public String getPlatform(){ return platform; }
	public void setPlatform(String data){ platform = data; }

	public String getEndDay(){ return endDay; }
	public void setEndDay(String data){ endDay = data; }

	public String getUtmsource(){ return utmsource; }
	public void setUtmsource(String data){ utmsource = data; }

	public String getUtmcampaign(){ return utmcampaign; }
	public void setUtmcampaign(String data){ utmcampaign = data; }

	public String getJumpurl(){ return jumpurl; }
	public void setJumpurl(String data){ jumpurl = data; }

	public Map<String,Object> getAddata(int indexnum){ return addata.get(indexnum); }
}
