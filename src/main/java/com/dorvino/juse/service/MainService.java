/*
 * Sends requests to a remote JSON service and runs local shopping-cart storage work on a shared
 * background pool, reporting each outcome to the Handler given at construction. Each public method
 * queues a Runnable on ThreadPool.getInstance(). The Runnable builds a Message, sets what to OK,
 * NETWORK_ERROR or PARSE_ERROR, stores any parsed Response in obj, and sends the Message to that
 * handler. Every server call names its operation with an "act" parameter, and JsonUtil.parse uses
 * the same string to choose the response type. The private helper shopcart uploads the local cart
 * and replaces the local rows with the server's list; login and the cart-editing methods call it
 * so the server cart tracks local changes.
 */
package com.dorvino.juse.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvino.android.analytics.AnalyticsInfo;
import com.dorvino.juse.dao.ShopcartDao;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.domain.response.ShopcartSyncResponse;
import com.dorvino.juse.domain.response.SubmitOrderResponse;
import com.dorvino.juse.utils.HttpUtil;
import com.dorvino.juse.utils.JsonUtil;
import com.dorvino.juse.utils.MD5Util;
import com.dorvino.juse.utils.ThreadPool;
import com.dorvino.juse.utils.UCUtils;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainService
{
	/**
	 * Result codes written into Message.what; the receiving handler tells outcomes apart by these
	 * values, so they must stay distinct.
	 */
	public static final int	 OK 				= 1;
    public static final int	 NETWORK_ERROR		= 2;
    public static final int	 PARSE_ERROR		= 3;
    public static final int IMAGE_LOAD_FINISH = 4;
    

	public static final boolean DEBUG	= false;
	
	/**
	 * Receives every result Message. sendMessage is called from pool threads, and Android delivers
	 * each Message on the thread of this handler's Looper.
	 */
	private final Handler  handler;
	
	/**
	 * Appended to the source string before hashing in genToken, so the server can only match a
	 * token if it uses the same key.
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Sent as the channelID parameter, and only by submitOrder.
	 */
	private static final String channelID = "";
	
	
	/**
	 * Every later call reports through this handler, so it must be usable from the moment the
	 * first request method runs.
	 */
	public MainService(Handler handler)
	{		
		this.handler = handler;
	}
	
	/**
	 * Returns MD5Util.hexDigest of source followed by APP_KEY. If the digest algorithm is
	 * unavailable, the exception is printed and null is returned, and callers then send that null
	 * as the token parameter.
	 */
	private String genToken(String source)
	{
		String str = null;
		try {
			str = MD5Util.hexDigest(source + APP_KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
				
	}
	
	/**
	 * 推荐产品
	 * 
	 */
	public void recommends()
	{
		// One string serves as both the act value sent to the server and the key JsonUtil.parse
		// uses to pick the Response subclass, so the two must match.
		final  String model = "recommends";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 // A new Message and Bundle are made for each request. what starts at 0 and
				 // becomes one of the result codes below.
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// An IOException from the request skips parsing entirely and sets
						// NETWORK_ERROR. Any exception from parsing instead sets PARSE_ERROR and
						// leaves obj null.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            // what is set to OK only after parse returns, so a handler that sees
				            // OK can rely on obj holding the parsed Response.
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        // The Bundle is empty for this request but is still attached, so every message
			        // from this class carries a data Bundle.
			        msg.setData(data);

			        
			        // Runs on the pool thread. The handler handles the message later on its own
			        // thread.
			        handler.sendMessage(msg);

			}
		});
		
		
	}
	
	
	/**
	 * 产品分类列表
	 *
	 */
	public void category()
	{
		// Same request, parse and report sequence as recommends, with act "category" and no other
		// parameters.
		final  String model = "category";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * 获取注册项
	 * 
	 */
	public void getRegString()
	{
		// Same pattern with act "getRegString". No token or user data is sent.
		final  String model = "getRegString";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 分类商品
	 *
	 */
	public void category2(final String categoryId)
	{
		final  String model = "category2";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// categoryId is sent as given, with no check for null or empty.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("categoryId", categoryId));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * 按分类获取商品
	 * 
	 * 获取商品列表方法
	 * 
	 */
	public void getProductsByCategory(final String categoryId, final int pageIndex, final int pageSize, final Serializable ext)
	{
		final  String model = "getProductsByCategory";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// The int paging values become strings by concatenation; for example,
						// pageIndex 2 and pageSize 20 are sent as "2" and "20".
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("categoryId", categoryId),new BasicNameValuePair("pageIndex",pageIndex+""),new BasicNameValuePair("pageSize", pageSize+""));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
				        // ext is added only when the request itself succeeded, whether or not
				        // parsing then failed. After an IOException the Bundle stays empty.
				        data.putSerializable("ext", ext);
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 商品信息
	 * 
	 */
	public void product(final String pid)
	{
		final  String model = "product";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Product lookup keyed by pid, following the same pattern as recommends.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("pid", pid));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * 图文详情
	 * 
	 */
	public void productDetail(final String pid)
	{
		final  String model = "productDetail";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Sends the same pid parameter as product but with act "productDetail", so
						// the server returns a different response type.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("pid", pid));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 商品图片信息
	 * 
	 */
	public void getPictureByProductId(final String pid)
	{
		final  String model = "getPictureByProductId";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Same pid-keyed request, parsed under "getPictureByProductId".
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("pid", pid));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 注册
	 * 
	 */
	public void register(final String nickname, final String phone, final String email, final String password, final String repassword)
	{
		final  String model = "register";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// UCUtils.getCookie returns the stored login response, or null when none
				    	// is stored.
				    	LoginResponse loginResponse = UCUtils.getCookie();
				    	// The token source is the stored uid when one exists and is non-empty,
				    	// otherwise the nickname. For example, with no stored login and nickname
				    	// "amy", the token is genToken("amy").
				    	String token = genToken(loginResponse != null && !TextUtils.isEmpty(loginResponse.uid) ? loginResponse.uid : nickname);
				    	String json = HttpUtil.requestJson(new BasicNameValuePair("act", model), new BasicNameValuePair("nickname", nickname), new BasicNameValuePair("phone", phone), new BasicNameValuePair("email", email), new BasicNameValuePair("password", password), new BasicNameValuePair("repassword", repassword), new BasicNameValuePair("token", token));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);
			}
		});
		
	}
	
	
	/**
	 * 登录
	 * 
	 */
	public void login(final String username, final String password)
	{
		final  String model = "login";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// For login the token is derived from the username rather than a uid,
				    	// because no uid is known yet.
				    	String token = genToken(username);
				    	String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("username", username), new BasicNameValuePair("password", password), new BasicNameValuePair("token", token));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            // The cast assumes parse returned a LoginResponse; a
				            // ClassCastException is caught below as PARSE_ERROR. The cart is then
				            // synced synchronously on this same pool thread before the reply is
				            // sent, and the Message shopcart returns is discarded, so the reply
				            // carries only the login response.
				            shopcart(((LoginResponse) response).uid);
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);
			}
		});
		
		
	}
	
	
	/**
	 * 订单信息
	 * 
	 */
	public void orderList(final String uid)
	{
		final  String model = "orderList";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// The token for order requests is derived from the uid, so uid and token
				    	// must come from the same user.
				    	String token = genToken(uid);
				    	String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("uid", uid), new BasicNameValuePair("token", token));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 订单详情
	 * 
	 */
	public void orderDetail(final String uid, final String code)
	{
		final  String model = "orderDetail";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// Same as orderList, with the order code as an extra parameter.
				    	String token = genToken(uid);
				    	String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("uid", uid), new BasicNameValuePair("code", code), new BasicNameValuePair("token", token));
				    	try
				        {
				            Response response = JsonUtil.parse(model, json);
				           
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 同步购物车
	 * 
	 * 需要传入客户端购物车商品信息
	 * 
	 */
	public void shopcartSync(final String uid)
	{
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 // Unlike the other methods, this one builds no Message of its own; it sends
				 // whatever shopcart returns, including its result code and response.
				 Message msg = shopcart(uid);
				
			    
			   
			        
			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * Uploads every local cart row under act "shopcartSync" and, on a successful parse, replaces
	 * the local table with the server's list. Returns an unsent Message and does not switch
	 * threads, so callers must already be off the main thread.
	 */
	private Message shopcart(String uid){
		final  String model = "shopcartSync";
		
		 Message msg  = new Message();
	        Bundle data = new Bundle();
		    try {
		    	ShopcartDao dao = new ShopcartDao();
		    	// Reads the full local cart. An empty list still uploads a valid body:
		    	// {"productList":[]}.
		    	List<ShopcartItem> shopcartList = dao.getAll();
		    	StringBuilder sb = new StringBuilder();
		    	// The JSON is built by hand. pid, price and num are wrapped in quotes; discount
		    	// and present are appended unquoted, exactly as their string forms.
		    	sb.append("{\"productList\":[");
		    	for(int i = 0; i < shopcartList.size(); i++){
		    		ShopcartItem item = shopcartList.get(i);
		    		sb.append("{").append("\"pid\":").append("\"" + item.pid + "\",")
		    		.append("\"price\":").append("\"" + item.price + "\",")
		    		.append("\"num\":").append("\"" + item.num + "\",")
		    		.append("\"discount\":").append(item.discount + ",")
		    		.append("\"present\":").append(item.present + "")
		    		.append("}");
					// A comma goes only between items. Two items produce {"productList":[A,B]},
					// with no trailing comma.
					if (i != shopcartList.size() - 1)
					{
						sb.append(",");
					}
		    	}
		    	sb.append("]}");
		    	
		    	// The cart travels as the single form parameter "json". Unlike the user-specific
		    	// server calls that come with a token, this request carries no token.
		    	String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("uid", uid), new BasicNameValuePair("json", sb.toString()));
		    	try
		        {
		            Response response = JsonUtil.parse(model, json);
		            // The delete must run before the saves. Otherwise rows returned by the server
		            // would sit beside the old local rows and duplicate them. If parsing throws,
		            // the local table is left as it was.
		            String s = "delete from product";
		            dao.writeBySql(s);
		            // The cast assumes a ShopcartSyncResponse. A null productList or a failing
		            // save throws here and is reported as PARSE_ERROR.
		            List<ShopcartItem> list = ((ShopcartSyncResponse) response).productList;
		            for (ShopcartItem shopcartItem : list) {
		            	dao.save(shopcartItem);
					}
		            msg.what = OK;
		            msg.obj = response;
		          
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		            
		            msg.what = PARSE_ERROR;
		        }
			} catch (IOException e) {
				e.printStackTrace();
				 msg.what = NETWORK_ERROR;
			}
		    
		   
	        // The Message is returned unsent; shopcartSync sends it, while other callers either
	        // discard it or change it first.
	        msg.setData(data);
	        return msg;
	}
	
	/**
	 * 品牌特卖列表
	 * 
	 */
	
	public void getBrand()
	{
		// Parameterless request following the same pattern as recommends.
		final  String model = "getBrand";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);
			}
		});
		
		
	}
	
	/**
	 * 焦点特卖
	 * 
	 */
	public void getSales(final int pageIndex, final int pageSize)
	{
		final  String model = "getSales";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Paging values are stringified the same way as in getProductsByCategory.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model), new BasicNameValuePair("pageIndex", pageIndex+""), new BasicNameValuePair("pageSize", pageSize + ""));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);
			}
		});
		
	}
	
	
	/**
	 * 品牌产品列表
	 * 
	 */
	public void getProductsByBrand(final String brandId, final int pageIndex, final int pageSize, final Serializable ext)
	{
		final  String model = "getProductsByBrand";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Like getProductsByCategory, but keyed by brandId.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model), new BasicNameValuePair("brandId", brandId), new BasicNameValuePair("pageIndex", pageIndex+""), new BasicNameValuePair("pageSize", pageSize + ""));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
				        // As in getProductsByCategory, ext is added only when the request itself
				        // did not throw an IOException.
				        data.putSerializable("ext", ext);
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);
			}
		});
		
	}
	
	/**
	 * 帮助
	 * 
	 */
	public void help()
	{
		final  String model = "help";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Parameterless request with act "help".
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 关于
	 * 
	 */
	public void about()
	{
		final  String model = "about";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
						// Parameterless request with act "about".
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 获取优惠结果
	 * 
	 * 获取订单最终价格
	 * 
	 */
	public void shopcartFavor(final String province, final String city, final String county, final String proMoney, final String payMode, final String postMode, final String cardCode, final String cardPw, final String couponCode, final String useMoney, final Serializable ext)
	{
		final  String model = "shopcartFavor";
		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// The uid comes from the stored login. Without one, uid stays null and the
				    	// pair is sent with a null value, unlike submitOrder, which uses an empty
				    	// string.
				    	LoginResponse loginResponse = UCUtils.getCookie();
				    	String uid = null;
				    	if (loginResponse != null)
				    		uid = loginResponse.uid;
						// Twelve parameters are sent in this order. All price inputs arrive as
						// strings and are passed through unchanged.
						String json = HttpUtil.requestJson(new BasicNameValuePair("act", model),new BasicNameValuePair("uid", uid), new BasicNameValuePair("province", province), new BasicNameValuePair("city", city), new BasicNameValuePair("county", county), new BasicNameValuePair("proMoney", proMoney), new BasicNameValuePair("payMode", payMode), new BasicNameValuePair("postMode", postMode), new BasicNameValuePair("cardCode", cardCode), new BasicNameValuePair("cardPw", cardPw), new BasicNameValuePair("couponCode", couponCode), new BasicNameValuePair("useMoney", useMoney));
						try
				        {
				            Response response = JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				          
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
				        // ext is attached only when the request did not throw an IOException,
				        // matching the paging methods.
				        data.putSerializable("ext", ext);
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 提交订单
	 * 
	 */
	public void submitOrder(final ShopcartFavorResponse shopcartFavorResponse)
	{
		final  String model = "submitOrder";

		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
				    	// Name, phone, address parts, pay and post modes, remark and coupon are
				    	// all read from values UCUtils has stored, not from the method argument.
				    	LoginResponse loginResponse = UCUtils.getCookie();
				    	String username = UCUtils.getName();
				    	String telephone = UCUtils.getPhone();
				    	String province = UCUtils.getProvince();
				    	String city = UCUtils.getCity();
				    	String county = UCUtils.getCounty();
				    	String address = UCUtils.getStreet();
				    	// The four address parts are joined with no separator; for example, "A",
				    	// "B", "C" and "D" give "ABCD". The combined value is used both in the
				    	// JSON and in otherInfo.
				    	address = province + city + county + address;
				    	String payMode = UCUtils.getPayMode();
				    	String postMode = UCUtils.getPostMode();
				    	String remark = UCUtils.getRemark();
				    	// The uid defaults to an empty string so that JSONObject.quote below
				    	// writes "" when no one is logged in.
				    	String uid = "";
				    	if (loginResponse != null)
				    		uid = loginResponse.uid;
				    	// Default amounts come from the favor response. The switch below may
				    	// refill them and sets memberFree.
				    	double memberDiscount = shopcartFavorResponse.memberDiscount;
				    	String cardCode = "";
				    	String cardPw = "";
				    	double cardMoney = 0;
				    	String couponCode = UCUtils.getCouponCode();
				    	double couponMoney = shopcartFavorResponse.couponMoney;
				    	double useMoney = shopcartFavorResponse.useMoney;
				    	double memberFree = 0;
				    	
				    	// The card type decides which amount memberFree is based on: memberFree =
				    	// amount × memberDiscount. For example, useMoney 20 with memberDiscount
				    	// 0.5 gives memberFree 10.
				    	int type = UCUtils.getCardType();
				    	switch (type) {
						case UCUtils.CARD_TYPE_USE_MONEY:
							if (loginResponse != null)
							{
								useMoney = shopcartFavorResponse.useMoney;
								memberFree = useMoney * memberDiscount;
							}
							break;
						// The card branch does not check for a login, so card code and password
						// are sent even for guests.
						case UCUtils.CARD_TYPE_USE_CARD:
							cardCode = UCUtils.getCardCode();
							cardPw = UCUtils.getCardPw();
							cardMoney = shopcartFavorResponse.cardMoney;
							memberFree = cardMoney * memberDiscount;
							break;
						case UCUtils.CARD_TYPE_USE_COUPON:
							if (loginResponse != null)
							{
								couponCode = UCUtils.getCouponCode();
								couponMoney = shopcartFavorResponse.couponMoney;
								memberFree = couponMoney * memberDiscount;
							}
							break;

						// For any other type, memberFree stays 0, while useMoney and couponMoney
						// keep the favor response values set above.
						default:
							break;
						}
				    	
				    	// freeMoney is nonzero only for a logged-in user; for example, memberFree
				    	// 10 × favor freeMoney 2 gives 20.
				    	double freeMoney = 0;
				    	if (loginResponse != null)
				    		freeMoney = memberFree * shopcartFavorResponse.freeMoney;
				    	double shipping_money = shopcartFavorResponse.shippingMoney;
				    	double totalMoney = shopcartFavorResponse.totalMoney;
				    	
				    	ShopcartDao dao = new ShopcartDao();
				    	List<ShopcartItem> shopcartList = dao.getAll();
				    	// Builds the productList array that is embedded in the order JSON. Only
				    	// name goes through JSONObject.quote; the other string fields are wrapped
				    	// in plain quotes.
				    	StringBuilder sb = new StringBuilder();
				    	sb.append("[");
				    	for(int i = 0; i < shopcartList.size(); i++){
				    		ShopcartItem item = shopcartList.get(i);
				    		sb.append("{").append("\"discount\":").append("\"" + item.discount + "\",")
				    		.append("\"mprice\":").append("\"" + item.mprice + "\",")
				    		.append("\"name\":").append(JSONObject.quote(item.name) + ",")
				    		.append("\"num\":").append("\"" + item.num + "\",")
				    		.append("\"pid\":").append("\"" + item.pid + "\",")
				    		.append("\"present\":").append(item.present + ",")
				    		.append("\"price\":").append("\"" + item.price + "\"")
				    		.append("}");
							if (i != shopcartList.size() - 1)
							{
								sb.append(",");
							}
				    	}
				    	sb.append("]");
				    	// Order body in a fixed key order. proMoney and totalMoney both carry
				    	// totalMoney, every number is written as a quoted string, and only the
				    	// fields passed through JSONObject.quote are escaped.
				    	String json = "{\"address\":" + JSONObject.quote(address) + ","
				    	+ "\"cardCode\":" + JSONObject.quote(cardCode) + ","
				    	+ "\"cardMoney\":\"" + cardMoney + "\","
				    	+ "\"cardPw\":" + JSONObject.quote(cardPw) + ","
				    	+ "\"city\":\"" + city + "\","
				    	+ "\"county\":\"" + county + "\","
				    	+ "\"couponCode\":" + JSONObject.quote(couponCode) + ","
				    	+ "\"freeMoney\":\"" + freeMoney + "\","
				    	+ "\"memberDiscount\":\"" + memberDiscount + "\","
				    	+ "\"memberFree\":\"" + memberFree + "\","
				    	+ "\"payMode\":\"" + payMode + "\","
				    	+ "\"postMode\":\"" + postMode + "\","
				    	+ "\"proMoney\":\"" + totalMoney + "\","
				    	+ "\"productList\":" + sb.toString() + ","
				    	+ "\"province\":\"" + province + "\","
				    	+ "\"remark\":" + JSONObject.quote(remark) + ","
				    	+ "\"shipping_money\":\"" + shipping_money + "\","
				    	+ "\"telephone\":" + JSONObject.quote(telephone) + ","
				    	+ "\"totalMoney\":\"" + totalMoney + "\","
				    	+ "\"uid\":" + JSONObject.quote(uid) + ","
				    	+ "\"useMoney\":\"" + useMoney + "\","
				    	+ "\"username\":" + JSONObject.quote(username) + ","
				    	+ "\"couponMoney\":\"" + couponMoney + "\""
				    	+ "}";
			
				    	// The json variable is reused here: after this call it holds the server
				    	// reply instead of the request body.
				    	json = HttpUtil.requestJson(new BasicNameValuePair("json", json), new BasicNameValuePair("act", model), new BasicNameValuePair("channelID", channelID));
				    	
					
						// Builds a second copy of the product list in which every quote is
						// preceded by a backslash, for example {\"pid\":\"7\",...}. This copy goes
						// only into otherInfo.
						sb = new StringBuilder();
				    	sb.append("[");
				    	for(int i = 0; i < shopcartList.size(); i++){
				    		ShopcartItem item = shopcartList.get(i);
				    		sb.append("{").append("\\\"discount\\\":").append("\\\"" + item.discount + "\\\",")
				    		.append("\\\"mprice\\\":").append("\\\"" + item.mprice + "\\\",")
				    		.append("\\\"name\\\":").append("\\\"" + item.name + "\\\",")
				    		.append("\\\"num\\\":").append("\\\"" + item.num + "\\\",")
				    		.append("\\\"pid\\\":").append("\\\"" + item.pid + "\\\",")
				    		.append("\\\"present\\\":").append(item.present + ",")
				    		.append("\\\"price\\\":").append("\\\"" + item.price + "\\\"")
				    		.append("}");
							if (i != shopcartList.size() - 1)
							{
								sb.append(",");
							}
				    	}
				    	sb.append("]");
				    	
				    	// A semicolon-separated record used only for the analytics event. An empty
				    	// field follows cardCode, and the string ends with a trailing semicolon.
				    	String otherInfo = username + ";" + telephone + ";" + province + ";" + city + ";" + county + ";" +
				    			address + ";" + payMode + ";" + postMode + ";" + remark + ";" + uid + ";" +
				    			memberDiscount + ";" + cardCode + ";" + ";" + couponCode + ";" + couponMoney + ";" +
				    			useMoney + ";" + memberFree + ";" + freeMoney + ";" + shipping_money + ";" + totalMoney + ";" + 
				    			sb.toString() + ";";
				    	
				    	try
				        {
				            // The cast assumes parse returns a SubmitOrderResponse. A failed parse
				            // or cast gives PARSE_ERROR, and the local cart is then left in place.
				            SubmitOrderResponse response = (SubmitOrderResponse) JsonUtil.parse(model, json);
				            
				            msg.what = OK;
				            msg.obj = response;
				            
				            // Clearing the cart and sending analytics have their own try, so a
				            // failure there is only printed and the reply still reports OK.
				            try
				            {
				            	ShopcartDao dao1 = new ShopcartDao();
				            	String s = "delete from product";
				            	// Runs the delete statement with an empty argument array to empty
				            	// the local cart once the order response has parsed.
				            	dao1.readBySql(s, new String[] {});
				            	// The order event is sent only when the response has data. Its
				            	// totalMoney is turned into a string by concatenation.
				            	if (response.data != null)
				            	{
					            	AnalyticsInfo.sendOrderEvent(response.data.code, response.data.totalMoney + "", otherInfo);
				            	}
				            }
				            catch(Exception ex)
				            {
				            	ex.printStackTrace();
				            }
				        }
				        catch (Exception e)
				        {
				            e.printStackTrace();
				            
				            msg.what = PARSE_ERROR;
				        }
					} catch (IOException e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 添加购物车商品
	 * 
	 */
	public void addShopcartItem(final ProductResponse productResponse)
	{

		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
			    		ShopcartDao dao = new ShopcartDao();
			    		// Looks for an existing local row with the same pid and reuses the first
			    		// match, so adding the same product again raises the count on one row
			    		// instead of adding a second.
			    		List<ShopcartItem> list = dao.get("pid", productResponse.pid);
			    		ShopcartItem shopcartItem = null;
			    		if (list == null || list.isEmpty())
			    		{
			    			shopcartItem = new ShopcartItem();
			    		}
			    		else 
			    		{
			    			shopcartItem = list.get(0);
			    		}
			    		// Name, prices and image are refreshed from the product response on every
			    		// add; num goes up by one each time.
			    		shopcartItem.mprice = productResponse.marketPrice;
			    		shopcartItem.name = productResponse.goodsName;
			    		shopcartItem.num += 1;
			    		shopcartItem.pid = productResponse.pid;
			    		shopcartItem.price = productResponse.shopPrice;
			    		shopcartItem.imageUrl = productResponse.imageUrl;
			    		// A null id marks a row that has not been stored yet, so it is inserted;
			    		// otherwise the existing row is updated.
			    		if (shopcartItem.id == null)
			    			dao.save(shopcartItem);
			    		else 
			    			dao.update(shopcartItem);

			    		// For a logged-in user the whole cart is pushed to the server. The sync's
			    		// Message and result are discarded, so a failed sync still leaves this
			    		// reply as OK.
			    		LoginResponse loginResponse = UCUtils.getCookie();
				    	if (loginResponse != null)
				    		shopcart(loginResponse.uid);
				    	
				    	// The reply is a new ShopcartSyncResponse on which only requestApi is set
				    	// here; the handler can use that value to tell which cart action finished.
				    	ShopcartSyncResponse shopcartSyncResponse = new ShopcartSyncResponse();
				    	shopcartSyncResponse.requestApi = "addShopcart";
				    	
				    	msg.obj = shopcartSyncResponse;
			    		msg.what = OK;
					} catch (Exception e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	
	/**
	 * 删除购物车商品
	 * 
	 */
	public void deleteShopcartItem(final String pid)
	{

		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
			    		ShopcartDao dao = new ShopcartDao();
			    		String s = "delete from product where pid=?";
			    		// A parameterized delete removes every local row with this pid. A pid with
			    		// no rows is not an error.
			    		dao.writeBySql(s, pid);
			    		
			    		ShopcartSyncResponse shopcartSyncResponse = new ShopcartSyncResponse();
			    		shopcartSyncResponse.requestApi = "deleteShopcart";
			    		
			    		LoginResponse loginResponse = UCUtils.getCookie();
				    	if (loginResponse != null)
				    	{
				    		// For a logged-in user the sync's Message replaces the local one, so
				    		// what reflects the sync outcome (OK, NETWORK_ERROR or PARSE_ERROR).
				    		msg = shopcart(loginResponse.uid);
				    	}
				    	else 
				    	{
				    		msg.what = OK;
				    	}
			    		// obj is overwritten with the marker response in both branches, so the
			    		// server's cart list never reaches the handler. setData below also
			    		// replaces the sync Message's Bundle.
			    		msg.obj = shopcartSyncResponse;
					} catch (Exception e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * 更新购物车商品
	 * 
	 */
	public void updateShopcartItem(final ShopcartItem shopcartItem)
	{

		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
			    		ShopcartDao dao = new ShopcartDao();
			    		// Updates the row matching this item as stored; the item is expected to
			    		// already exist locally.
			    		dao.update(shopcartItem);
			    		
			    		ShopcartSyncResponse shopcartSyncResponse = new ShopcartSyncResponse();
			    		shopcartSyncResponse.requestApi = "updateShopcart";
			    		
			    		LoginResponse loginResponse = UCUtils.getCookie();
				    	if (loginResponse != null)
				    	{
				    		// Same handling as deleteShopcartItem: what comes from the sync, and
				    		// obj is replaced with the updateShopcart marker.
				    		msg = shopcart(loginResponse.uid);
				    	}
				    	else 
				    	{
				    		msg.what = OK;
				    	}
			    		msg.obj = shopcartSyncResponse;
					} catch (Exception e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
	
	/**
	 * 获取所有的购物车中的商品列表
	 * 
	 */
	public void getAllShopcartItem()
	{

		ThreadPool.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				 Message msg  = new Message();
			        Bundle data = new Bundle();
				    try {
			    		ShopcartDao dao = new ShopcartDao();
			    		ShopcartSyncResponse shopcartSyncResponse = new ShopcartSyncResponse();
			    		shopcartSyncResponse.requestApi = "getAllShopcart";
			    		// Purely local: the list is read from the database with no server call. A
			    		// failure is still reported as NETWORK_ERROR.
			    		shopcartSyncResponse.productList = dao.getAll();
			    		msg.obj = shopcartSyncResponse;
			    		msg.what = OK;
					} catch (Exception e) {
						e.printStackTrace();
						 msg.what = NETWORK_ERROR;
					}
				    
				   
			        msg.setData(data);

			        handler.sendMessage(msg);

			}
		});
		
	}
		
}
