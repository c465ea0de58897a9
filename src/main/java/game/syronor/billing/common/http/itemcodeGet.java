/*
 * Downloads the app's item list from the server and splits it into all items and point-granting
 * items for the subclass. listGet_start sends a GET with the package name as pname when a network
 * is connected; otherwise it reports NOTACCESS. The response arrives through httpres.dataLoad on
 * the main thread and is parsed by item_chack, which calls itemList before itemPointList.
 */
package game.syronor.billing.common.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class itemcodeGet {
	
    private static final String ITEM_LIST_URL =
        "https://items.example/app/item/getitemlist.php?";
    
	 private Activity act;
	    private httpres http;
	    private String pacname;
	    
	    public abstract void itemList(int count, String[] itemcode, int[] price, int[] point);
	    public abstract void itemPointList(int pointcount, String[] pointcode, int[] pice, int[] point);
	    public abstract void itemListError(String error);
	     
	    public itemcodeGet(Activity act){
	        this.act = act;
	        pacname = act.getPackageName();
	    }
	    
	    /**
	     * Each entry has the form code=price=point. For "a=100=10,b=200=0", both entries go to
	     * itemList with count 2, but only a, whose point is above zero, goes to itemPointList with
	     * count 1. An entry without exactly three parts leaves a null code and zeros at its index.
	     * A non-numeric price or point makes Integer.parseInt throw.
	     */
	    private void item_chack(String[] itemArray){
	    	
	    	int length = itemArray.length;
	    	
	    	String[] pointcode = new String[length];
	    	int[] price = new int[length];
	    	int[] point = new int[length];
	    	
	    	int pointcount = 0;
	    	
	    	String[] itemcode = new String[length];
	    	int[] allprice = new int[length];
	    	int[] allpoint = new int[length];
	    	
	    	for(int i = 0; i < length; i++){
	    		
	    		String[] array = itemArray[i].split("=", 0);
	    		if(array.length == 3){
	    			
		    		if(Integer.parseInt(array[2]) > 0){
		    			pointcode[pointcount] = array[0];
		    			price[pointcount] = Integer.parseInt(array[1]);
		    			point[pointcount] = Integer.parseInt(array[2]);
		    			pointcount++;
		    		}
		    		
		    		itemcode[i] = array[0];
		    		allprice[i] = Integer.parseInt(array[1]);
		    		allpoint[i] = Integer.parseInt(array[2]);
	    			
	    		}
	    	}
	    	
	    	itemList(length, itemcode, allprice, allpoint);
	    	itemPointList(pointcount, pointcode, price, point);
	    }
	    public void listGet_start(){
	        
	        String url = ITEM_LIST_URL + "pname=" + pacname;
	        
	        ConnectivityManager connectMgr = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = connectMgr.getActiveNetworkInfo();
	        if (info != null && info.isConnected()) {
	            
	            http = new httpres(act,url, false){
	                
	                @Override
	                public void dataLoad(String str) {
	                    // A failed GET, for which httpres returns the empty-string literal, is
	                    // reported as ACCESSERROR. A body of exactly ERR is passed on as the error
	                    // text, and anything else is split on commas.
	                    if(str == null || str == ""){
	                    	itemListError("ACCESSERROR");
	                    }else if(str.equals("ERR") && !str.equals("=")){
	                    	itemListError(str);
	                    }else{
	                        String[] responseitem = str.split(",",0);
	                        item_chack(responseitem);
	                    }
	                }
	            };
	            
	            http.execute("start");
	        }
	        
	        else{
	        	itemListError("NOTACCESS");        	
	        }
	    }
}
