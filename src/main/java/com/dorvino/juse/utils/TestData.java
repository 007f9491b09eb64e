/*
 * Builds canned Response objects keyed by an API name, giving callers sample data in the same
 * response types they would otherwise receive. getTestObject picks one branch by exact string
 * match, fills a new response subclass with fixed values, sets requestApi to the given name and
 * returns it; a name matching no branch yields null. The two order branches parse embedded JSON
 * text with org.json into Order objects rather than setting fields directly. Every call builds new
 * objects, so nothing is shared between calls.
 */
package com.dorvino.juse.utils;

import com.dorvino.juse.domain.Category;
import com.dorvino.juse.domain.Order;
import com.dorvino.juse.domain.Product;
import com.dorvino.juse.domain.response.CategoryResponse;
import com.dorvino.juse.domain.response.GetPictureByProductIdResponse;
import com.dorvino.juse.domain.response.OrderListResponse;
import com.dorvino.juse.domain.response.ProductListResponse;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.RecommendsResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成测试数据
 */
public class TestData {
    
    /**
     * 根据接口名字 生成测试数据
     * @throws JSONException 
     */
    public static Response getTestObject(String api) throws JSONException{
        // Stays null when api matches none of the branches below, and that null is what the method
        // returns.
        Response response = null;
        if ("recommends".equals(api)) {
            RecommendsResponse recommendsResponse = new RecommendsResponse();
            recommendsResponse.requestApi = api;

            // Capacity 3 matches the three products added; it only preallocates and does not cap
            // the list.
            List<Product> products = new ArrayList<Product>(3);
            Product product1 = new Product();
            product1.pid = "1";
            product1.imageUrl = "http://images-a.example/upfiles/remoteupfile/200903/20090307203002175.jpg";

            products.add(product1);
            // product1 is reassigned to a new object before each add, so the list holds three
            // distinct products rather than one object added three times.
            product1 = new Product();
            product1.pid = "2";
            product1.imageUrl = "http://images-b.example/img/admin/201011816448.jpg";
            products.add(product1);
            
            product1 = new Product();
            product1.pid = "3";
            product1.imageUrl = "http://images-a.example/upfiles/remoteupfile/200902/20090216200119502.jpg";
            products.add(product1);

            recommendsResponse.recommendsProductList = products;
            response = recommendsResponse;

        }else if ("category".equals(api) || "category2".equals(api)) {
            // Both category and category2 share this branch; requestApi keeps whichever name was
            // passed.
            CategoryResponse categoryResponse = new CategoryResponse();
            categoryResponse.requestApi = api;

            List<Category> categories = new ArrayList<Category>(3);
            Category category = new Category();
            category.id = "1";
            category.logo = "http://images-a.example/upfiles/remoteupfile/200903/20090307203002175.jpg";
            // Concatenating a boolean appends its text form, so for api "category2" the name
            // becomes 女性专区true and for "category" 女性专区false; the same suffix goes on all three
            // names.
            category.name = "女性专区"+"category2".equals(api);
            categories.add(category);
            
            category = new Category();
            category.id = "2";
            category.logo = "http://images-b.example/img/admin/201011816448.jpg";
            category.name = "男性专区"+"category2".equals(api);
            categories.add(category);
            
            category = new Category();
            category.id = "3";
            category.logo = "http://images-a.example/upfiles/remoteupfile/200902/20090216200119502.jpg";
            category.name = "香港兆邦"+"category2".equals(api);
            categories.add(category);

            categoryResponse.categoryList = categories;
            response = categoryResponse;

        }else if ("getProductsByCategory".equals(api)) {
            ProductListResponse getProductsByCategoryResponse = new ProductListResponse();
            getProductsByCategoryResponse.requestApi = api;
            // Fixed paging values: 30 records over 10 pages gives 3 per page, which agrees with
            // the three products listed for pageIndex 1.
            getProductsByCategoryResponse.recordcount = 30;
            getProductsByCategoryResponse.pageCount = 10;
            getProductsByCategoryResponse.pageIndex = 1;

            List<Product> productList = new ArrayList<Product>(3);
            Product product = new Product();
            product.pid = "1";
            product.name = "媚色恋人三点装";
            // Prices here are strings, while the product branch below sets marketPrice and
            // shopPrice as numbers, so each response type carries its own price representation.
            product.marketPrice = "188.00";
            product.shopPrice = "88.0";
            product.summary = "商品简介sssssssssssssssssssssssssssss";
            product.company = "香港兆邦";
            product.imageUrl = "http://images-a.example/upfiles/remoteupfile/200903/20090307203002175.jpg";
            productList.add(product);
            
            product = new Product();
            product.pid = "2";
            product.name = "媚色恋人三点装2";
            product.marketPrice = "183.00";
            product.shopPrice = "77.0";
            product.summary = "商品简介ssssssssssssssssssssssssssss2s";
            product.company = "香港兆邦2";
            product.imageUrl = "http://images-b.example/img/admin/201011816448.jpg";
            productList.add(product);
            
            product = new Product();
            product.pid = "3";
            product.name = "媚色恋人三点装";
            product.marketPrice = "188.00";
            product.shopPrice = "90.0";
            product.summary = "商品简介sssssssssssssssssssssssssssss3";
            product.company = "香港兆邦3";
            product.imageUrl = "http://images-a.example/upfiles/remoteupfile/200902/20090216200119502.jpg";
            productList.add(product);
            getProductsByCategoryResponse.productList = productList;

            response = getProductsByCategoryResponse;
        
        }else if ("product".equals(api)) {
            // Describes a single product with pid 1, reusing the name and prices of the first list
            // item (188 market, 88 shop) as numeric values.
            ProductResponse productResponse = new ProductResponse();
            productResponse.requestApi = api;
            productResponse.pid = "1";
            productResponse.goodsName = "媚色恋人三点装";
            productResponse.marketPrice = 188;
            productResponse.shopPrice = 88;
            productResponse.introduction = "美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装,美国原装";
            productResponse.company = "香港兆邦";
            productResponse.number = "xdfi12345";
            response = productResponse;
        
        }else if ("getPictureByProductId".equals(api)) {
            GetPictureByProductIdResponse getPictureByProductIdResponse = new GetPictureByProductIdResponse();
            getPictureByProductIdResponse.requestApi = api;
            // Capacity 5 only preallocates; the list size is 3 after the adds below.
            getPictureByProductIdResponse.imageUrlList = new ArrayList<String>(5);
            getPictureByProductIdResponse.imageUrlList.add("http://images-a.example/upfiles/remoteupfile/200903/20090307203002175.jpg");
            getPictureByProductIdResponse.imageUrlList.add("http://images-b.example/img/admin/201011816448.jpg");
            getPictureByProductIdResponse.imageUrlList.add("http://images-a.example/upfiles/remoteupfile/200902/20090216200119502.jpg");
            response = getPictureByProductIdResponse;
            
        }else if ("login".equals(api)) {
            // Any JSONException from parsing propagates out of getTestObject through its throws
            // clause.
            JSONObject testJson = new JSONObject(
                    "{\"result\":\"success\",\"data\":{\"uid\":A12345678, \"nickname\":张三, \"memberLevel\":1, \"levelName\":银牌会员, \"memberMoney\":10,\"memberCoupon\": [{\"card\":\"xxxx\",\"money\":\"23432\",\"time_limit\":\"xxxxx\"}]}}");
            // The parsed object's top level holds only result and data, so the has("orderList")
            // check below is false and this response is returned with an empty orderList.
            OrderListResponse testObjectJson = new OrderListResponse();
            // response is assigned before the fields are set; it refers to the same object, so the
            // later assignments are still visible to the caller.
            response = testObjectJson;
            testObjectJson.requestApi = api;
            testObjectJson.orderList = new ArrayList<Order>();
            if (testJson.has("orderList")) {
                JSONArray jsonArray = testJson.getJSONArray("orderList");
                // Each array element becomes one Order; optString returns an empty string for a
                // missing key instead of throwing, so an element lacking a field still yields an
                // Order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Order order = new Order();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    order.code = jsonObject.optString("code");
                    order.status = jsonObject.optString("status");
                    order.time = jsonObject.optString("time");
                    order.totalMoney = jsonObject.optString("totalMoney");
                    testObjectJson.orderList.add(order);
                }
            }
        }else if ("orderList".equals(api)) {
            JSONObject testJson = new JSONObject(
                    "{\"orderList\":[{\"code\":\"XA121012092876\",\"totalMoney\":\"300\",\"time\":\"2012-10-12 09:28:35\",\"status\":\"已付款\"}," +
                    "{\"code\":\"XA121012092877\",\"totalMoney\":\"200\",\"time\":\"2012-10-12 09:28:56\",\"status\":\"已受理\"}]}");
            OrderListResponse testObjectJson = new OrderListResponse();
            response = testObjectJson;
            testObjectJson.requestApi = api;
            testObjectJson.orderList = new ArrayList<Order>();
            // This text does contain orderList with two entries, so the loop produces two Orders
            // in array order, the first with code XA121012092876 and totalMoney 300.
            if (testJson.has("orderList")) {
                JSONArray jsonArray = testJson.getJSONArray("orderList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Order order = new Order();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    order.code = jsonObject.optString("code");
                    order.status = jsonObject.optString("status");
                    order.time = jsonObject.optString("time");
                    order.totalMoney = jsonObject.optString("totalMoney");
                    testObjectJson.orderList.add(order);
                }
            }
        }
        else if ("shopcartFavor".equals(api)) {
        	ShopcartFavorResponse testObjectJson = new ShopcartFavorResponse();
            response = testObjectJson;
            testObjectJson.requestApi = api;
            // The flag is set just before the check, so the block always runs and every money
            // field is filled.
            testObjectJson.isSuccess = true;
            if (testObjectJson.isSuccess) {
                testObjectJson.cardMoney = 300.0;
                testObjectJson.couponMoney = 300.0;
                testObjectJson.useMoney = 300.0;
                testObjectJson.freeMoney = 0.0;
                // All amounts are fixed literals; nothing in this branch derives totalMoney from
                // the card, coupon, discount or shipping values.
                testObjectJson.memberDiscount = 0.925;
                testObjectJson.memberFree = 30.0;
                testObjectJson.shippingMoney = 0.0;
                testObjectJson.totalMoney = 300;
            }
        }
        return response;
    }
}
