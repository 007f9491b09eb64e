/*
 * Turns a raw JSON reply into a typed Response object, choosing the parser by the service-type
 * name passed with it. parse returns null for empty text and for any name without a branch.
 * Otherwise it builds the matching subclass, sets requestApi to the name and copies fields with
 * org.json opt getters. Through those getters, missing keys become empty strings, 0 or NaN rather
 * than errors. Malformed text, or a present key whose value has the wrong JSON type where a get
 * method is used, throws JSONException to the caller. The login branch also hands the whole reply
 * text to UCUtils.saveCookie.
 */
package com.dorvino.juse.utils;

import android.text.TextUtils;

import com.dorvino.juse.domain.Brand;
import com.dorvino.juse.domain.Category;
import com.dorvino.juse.domain.Coupon;
import com.dorvino.juse.domain.Order;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.domain.response.CategoryResponse;
import com.dorvino.juse.domain.response.GetBrandResponse;
import com.dorvino.juse.domain.response.GetPictureByProductIdResponse;
import com.dorvino.juse.domain.response.GetRegStringResponse;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.OrderDetailResponse;
import com.dorvino.juse.domain.response.OrderListResponse;
import com.dorvino.juse.domain.response.OtherResponse;
import com.dorvino.juse.domain.response.ProductListResponse;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.RecommendsResponse;
import com.dorvino.juse.domain.response.RegisterResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.domain.response.ShopcartSyncResponse;
import com.dorvino.juse.domain.response.SubmitOrderResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类 json 解析
 */
public class JsonUtil {

    /**
     * Each name matches at most one branch, so branch order has no effect. List fields are created
     * before their array key is checked, so a missing key leaves an empty list rather than null.
     * The coupon list is the one exception: login creates it only on success with data.
     */
    public static Response parse(String serviceType, String json) throws JSONException {

        Response response = null;
        if (TextUtils.isEmpty(json)) {
            return response;
        }
        // The top level must be a JSON object; an array or a bare value throws JSONException here.
        JSONObject jsonObj = new JSONObject(json);
        // The comparison is made on the constant, so a null serviceType matches no branch and the
        // method returns null instead of throwing.
        if (Globals.SERVICE_TYPE_RECOMMENDS.equals(serviceType)) {
            RecommendsResponse res = new RecommendsResponse();
            res.requestApi = serviceType;
            res.recommendsProductList = new ArrayList<Product>(5);
            // Recommended entries carry only pid and imageUrl; the other Product fields keep their
            // defaults.
            if (jsonObj.has("list")) {
                JSONArray jsonArrayList = jsonObj.getJSONArray("list");
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    // getJSONObject throws JSONException if any element of the array is not an
                    // object.
                    JSONObject objI = jsonArrayList.getJSONObject(i);
                    String pid = objI.optString("pid");
                    String imgUrl = objI.optString("imageUrl");
                    Product product = new Product();
                    product.pid = pid;
                    product.imageUrl = imgUrl;
                    res.recommendsProductList.add(product);
                }
            }
            response = res;

            // 商品分类
        } else if (Globals.SERVICE_TYPE_CATEGORY.equals(serviceType) || Globals.SERVICE_TYPE_CATEGORY2.equals(serviceType)) {
            // category and category2 share this parser and differ only in the requestApi value.
            CategoryResponse res = new CategoryResponse();
            res.requestApi = serviceType;
            res.categoryList = new ArrayList<Category>(5);
            if (jsonObj.has("categoryList")) {
                JSONArray jsonArrayList = jsonObj.getJSONArray("categoryList");
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject obj = jsonArrayList.getJSONObject(i);

                    String id = obj.optString("id");
                    // optString uses the fallback only when the key is absent. A JSON null comes
                    // back as the text "null", which the next check maps to the same fixed
                    // default.
                    String detail = obj.optString("detail", "口碑商品推荐");
                    if (detail.equalsIgnoreCase("null")) {
                        detail = "口碑商品推荐";
                    }
                    String category = obj.optString("name", "");
                    // Only a trailing entity is converted: "Foo&reg;" becomes "Foo®". The 5 is the
                    // length of "&reg;".
                    if (category.endsWith("&reg;")) {
                        category = category.substring(0, category.length() - 5)
                                + "®";
                    }
                    String logo = obj.optString("logo");
                    Category categoryObj = new Category();
                    categoryObj.id = id;
                    categoryObj.detail = detail;
                    categoryObj.name = category;
                    categoryObj.logo = logo;
                    res.categoryList.add(categoryObj);
                }
            }
            response = res;

            // 品类商品列表
        } else if (Globals.SERVICE_TYPE_GET_PRODUCTS_BY_CATEGORY.equals(serviceType)|| Globals.SERVICE_TYPE_GET_PRODUCT_BY_BRAND.equals(serviceType) || Globals.SERVICE_TYPE_GET_SALES.equals(serviceType)) {
            // Three service names share this paged list parser, and requestApi records which one
            // produced the result.
            ProductListResponse res = new ProductListResponse();
            res.requestApi = serviceType;
            res.productList = new ArrayList<Product>(5);

            // Paging numbers become 0 when their keys are missing.
            int recordcount = jsonObj.optInt("recordcount");
            int pageCount = jsonObj.optInt("pageCount");
            int pageIndex = jsonObj.optInt("pageIndex");
            res.recordcount = recordcount;
            res.pageCount = pageCount;
            res.pageIndex = pageIndex;

            if (jsonObj.has("productList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("productList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String pid = obj.optString("pid");
                    String goodsName = obj.optString("goods_name");
                    String summary = obj.optString("summary");
                    String imageUrl = obj.optString("imageUrl");
                    // Prices stay strings in list entries, while the detail branch reads them as
                    // ints.
                    String marketPrice = obj.optString("market_price");
                    String shopPrice = obj.optString("shop_price");
                    String company = obj.optString("company");

                    Product product = new Product();
                    product.pid = pid;
                    product.name = goodsName;
                    product.summary = summary;
                    product.imageUrl = imageUrl;
                    product.marketPrice = marketPrice;
                    product.shopPrice = shopPrice;
                    product.company = company;

                    res.productList.add(product);
                }

            }
            response = res;

            // 商品图片列表
        } else if (Globals.SERVICE_TYPE_GET_PICTURE_BY_PRODUCT_ID.equals(serviceType)) {
            GetPictureByProductIdResponse res = new GetPictureByProductIdResponse();
            res.requestApi = serviceType;
            res.imageUrlList = new ArrayList<String>(5);

            // A JSON array gives one entry per URL; anything else is read as one string, "" when
            // the key is missing.
            JSONArray imageUrls = jsonObj.optJSONArray("imageUrlList");
            for (int i = 0; imageUrls != null && i < imageUrls.length(); i++) {
                res.imageUrlList.add(imageUrls.optString(i));
            }
            // An empty JSON array leaves the list empty. A missing key or a plain string gives
            // exactly one entry.
            if (imageUrls == null) {
                res.imageUrlList.add(jsonObj.optString("imageUrlList"));
            }

            response = res;

            // 商品详情
        } else if (Globals.SERVICE_TYPE_PRODUCT.equals(serviceType) || Globals.SERVICE_TYPE_PRODUCT_DETAIL.equals(serviceType)) {
            // product and productDetail share this parser, which reads a single object with no
            // nested lists.
            ProductResponse res = new ProductResponse();
            res.requestApi = serviceType;

            String pid = jsonObj.optString("pid");
            String company = jsonObj.optString("company");
            String goodsName = jsonObj.optString("goods_name");
            String introduction = jsonObj.optString("introduction");
            // optInt truncates a fractional price, so 19.9 becomes 19. A missing or non-numeric
            // value gives 0.
            int marketPrice = jsonObj.optInt("market_price");
            int shopPrice = jsonObj.optInt("shop_price");
            String number = jsonObj.optString("number");
            String telephone = jsonObj.optString("telephone");
            String imageUrl = jsonObj.optString("imageUrl");

            res.pid = pid;
            res.company = company;
            res.goodsName = goodsName;
            res.introduction = introduction;
            res.marketPrice = marketPrice;
            res.shopPrice = shopPrice;
            res.number = number;
            res.telephone = telephone;
            res.imageUrl = imageUrl;
            response = res;

            // 注册
        } else if (Globals.SERVICE_TYPE_REGISTER.equals(serviceType)) {
            RegisterResponse res = new RegisterResponse();
            res.requestApi = serviceType;

            String result = jsonObj.optString("result");
            // Success needs the exact lowercase text "success". Any other value, including a
            // missing key, counts as failure.
            res.isSuccess = "success".equals(result);
            String data = jsonObj.optString("data");
            res.data = data;
            response = res;

            // 登录（含优惠券）
        } else if (Globals.SERVICE_TYPE_LOGIN.equals(serviceType)) {
            LoginResponse res = new LoginResponse();
            res.requestApi = serviceType;

            String result = jsonObj.optString("result");
            res.isSuccess = "success".equals(result);

            // User fields and coupons are read only on success with a data object. On failure only
            // the data text is kept. On success without data, every field besides isSuccess is
            // left as the constructor set it.
            if (res.isSuccess) {
                if (jsonObj.has("data")) {
                    // getJSONObject throws JSONException if data is present but not an object.
                    JSONObject obj = jsonObj.getJSONObject("data");
                    res.uid = obj.optString("uid");
                    res.nickName = obj.optString("nickName");
                    res.memberLevel = obj.optInt("memberLevel");
                    // optDouble gives NaN for a missing or non-numeric key, so callers can see NaN
                    // rather than 0.
                    res.memberDiscount = obj.optDouble("memberDiscount");
                    res.levelName = obj.optString("levelName");
                    res.memberMoney = obj.optDouble("memberMoney");

                    res.memberCoupon = new ArrayList<Coupon>(0);
                    // 优惠券
                    if (obj.has("memberCoupon")) {
                        JSONArray memberCoupon = obj.getJSONArray("memberCoupon");
                        for (int i = 0; i < memberCoupon.length(); i++) {
                            JSONObject couponObj = memberCoupon.getJSONObject(i);

                            Coupon coupon = new Coupon();
                            coupon.card = couponObj.optString("card");
                            coupon.money = couponObj.optDouble("money");
                            coupon.timeLimit = couponObj.optString("time_limit");
                            res.memberCoupon.add(coupon);
                        }
                    }
                    // 保存cookie
                    UCUtils.saveCookie(json);
                }
            } else {
                String data = jsonObj.optString("data");
                res.data = data;
            }
            response = res;

            // 订单列表
        } else if (Globals.SERVICE_TYPE_ORDER_LIST.equals(serviceType)) {
            OrderListResponse res = new OrderListResponse();
            res.requestApi = serviceType;

            // Order fields are all copied as strings, including totalMoney, which the detail
            // branch reads as a double.
            res.orderList = new ArrayList<Order>();

            if (jsonObj.has("orderList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("orderList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Order order = new Order();

                    JSONObject obj = jsonArray.getJSONObject(i);
                    order.code = obj.optString("code");// 订单号
                    order.status = obj.optString("status"); // 状态
                    order.time = obj.optString("time");  // 时间
                    order.totalMoney = obj.optString("totalMoney");  // 总金额

                    res.orderList.add(order);
                }
            }

            response = res;

            // 订单详情
        } else if (Globals.SERVICE_TYPE_ORDER_DETAIL.equals(serviceType)) {
            OrderDetailResponse res = new OrderDetailResponse();
            res.requestApi = serviceType;

            res.code = jsonObj.optString("code");// 订单号
            res.username = jsonObj.optString("username"); // 收货人
            res.telephone = jsonObj.optString("telephone");  // 电话
            res.address = jsonObj.optString("address");// 收货地址
            res.status = jsonObj.optString("status"); // 订单状态
            res.payMode= jsonObj.optString("payMode");  // 支付方式
            res.postMode = jsonObj.optString("postMode");// 邮寄方式
            res.time = jsonObj.optString("time"); // 时间
            res.remark = jsonObj.optString("remark");  // 备注
            // proMoney and shipping_money stay strings, while the money fields after them are
            // doubles that become NaN when absent.
            res.proMoney = jsonObj.optString("proMoney");// 商品总金额
            res.shippingMoney = jsonObj.optString("shipping_money");// 邮费
            res.freeMoney = jsonObj.optDouble("freeMoney"); // 店铺优惠
            res.couponMoney= jsonObj.optDouble("couponMoney");  // 优惠券
            res.cardMoney = jsonObj.optDouble("cardMoney");// 账户冲值
            res.useMoney = jsonObj.optDouble("useMoney"); // 账户余额支付
            res.totalMoney = jsonObj.optDouble("totalMoney"); // 订单总金额

            res.productList = new ArrayList<Product>();

            if (jsonObj.has("productList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("productList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String pid = obj.optString("pid");
                    String name = obj.optString("name");
                    // Quantity defaults to 1 when missing; price and discount default to 0.
                    int num = obj.optInt("num", 1);
                    int price = obj.optInt("price");
                    int discount = obj.optInt("discount");

                    Product product = new Product();
                    product.pid = pid;
                    product.name = name;
                    product.num = num;
                    product.price = price;
                    product.discount = discount;

                    res.productList.add(product);
                }
            }
            response = res;

            // 服务器购物车同步
        } else if (Globals.SERVICE_TYPE_SHOPCART_SYNC.equals(serviceType)) {
            ShopcartSyncResponse res = new ShopcartSyncResponse();
            res.requestApi = serviceType;

            // Items carry the same fields as the product table columns from pid to present. num
            // here defaults to 0, unlike the order detail branch.
            res.productList = new ArrayList<ShopcartItem>();

            if (jsonObj.has("productList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("productList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    ShopcartItem shopcartItem = new ShopcartItem();
                    shopcartItem.pid = obj.optString("pid");
                    shopcartItem.name = obj.optString("name");
                    shopcartItem.price = obj.optInt("price");
                    shopcartItem.mprice = obj.optInt("mprice");
                    shopcartItem.num = obj.optInt("num");
                    shopcartItem.discount = obj.optInt("discount");
                    shopcartItem.present = obj.optInt("present");
                    shopcartItem.imageUrl = obj.optString("imageUrl");

                    res.productList.add(shopcartItem);
                }
            }
            response = res;

            // 品牌列表
        } else if (Globals.SERVICE_TYPE_GET_BRAND.equals(serviceType)) {
            GetBrandResponse res = new GetBrandResponse();
            res.requestApi = serviceType;

            res.brandList = new ArrayList<Brand>();  // 品牌列表

            if (jsonObj.has("brandList")) {
                JSONArray jsonArray = jsonObj.getJSONArray("brandList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Brand brand = new Brand();

                    JSONObject obj = jsonArray.getJSONObject(i);
                    brand.brandId = obj.optString("brandId");// 品牌id
                    brand.name = obj.optString("name"); // 品牌名称
                    brand.picture = obj.optString("picture");  // 品牌图片

                    res.brandList.add(brand);
                }
            }

            response = res;

            // 帮助、关于
        } else if (Globals.SERVICE_TYPE_HELP.equals(serviceType) || Globals.SERVICE_TYPE_ABOUT.equals(serviceType)) {
            // help and about share this parser, which keeps only the info text.
            OtherResponse res = new OtherResponse();
            res.requestApi = serviceType;

            String msg = jsonObj.optString("info");
            res.info = msg;
            response = res;

            // 优惠详情
        } else if (Globals.SERVICE_TYPE_SHOPCART_FAVOR.equals(serviceType)) {
            ShopcartFavorResponse res = new ShopcartFavorResponse();
            res.requestApi = serviceType;
            String result = jsonObj.optString("result");
            res.isSuccess = "success".equals(result);
            // On success, data must be an object. A missing or non-object value makes
            // getJSONObject throw JSONException, so no response is returned.
            if (res.isSuccess) {
                JSONObject obj = jsonObj.getJSONObject("data");
                res.cardMoney = obj.optDouble("cardMoney");
                res.couponMoney = obj.optDouble("couponMoney");
                res.useMoney = obj.optDouble("useMoney");
                res.freeMoney = obj.optDouble("freeMoney");
                res.memberDiscount = obj.optDouble("memberDiscount");
                res.memberFree = obj.optDouble("memberFree");
                res.shippingMoney = obj.optDouble("shipping_money");
                res.totalMoney = obj.optDouble("totalMoney");
                response = res;
            } else {
                // On failure, the data value is kept as plain text, so an object there arrives as
                // its JSON string.
                String data = jsonObj.optString("data");
                res.data = data;
                response = res;
            }

            // 提交订单
        } else if (Globals.SERVICE_TYPE_SUBMIT_ORDER.equals(serviceType)) {
            SubmitOrderResponse res = new SubmitOrderResponse();
            res.requestApi = serviceType;
            // result is stored as received, without the success comparison that other branches
            // apply.
            String result = jsonObj.optString("result");
            res.result = result;

            // data is optional here; without it, res.data is not assigned by this method.
            if (jsonObj.has("data")) {
                JSONObject obj = jsonObj.getJSONObject("data");
                SubmitOrderResponse.Data data = new SubmitOrderResponse.Data();
                String code = obj.optString("code");
                data.code = code;
                // optDouble returns NaN when totalMoney is missing or not numeric.
                double totalMoney = obj.optDouble("totalMoney");
                data.totalMoney = totalMoney;

                res.data = data;
                response = res;
            } else {
                response = res;
            }

            // 获取注册码
        } else if (Globals.SERVICE_TYPE_GET_REG_STRING.equals(serviceType)) {

            GetRegStringResponse res = new GetRegStringResponse();
            res.requestApi = serviceType;

            // Only the content text is copied, and it is empty when the key is missing.
            String content = jsonObj.optString("content");
            res.content = content;
            response = res;
        }
        // Null when json was null or empty, or when serviceType matched no branch.
        return response;
    }
}
