/*
 * Cart screen that lists the items and shows their totals, and lets the user change quantities,
 * delete items, open a product or go to checkout. The full cart is fetched on every onStart and
 * again after each delete or update reply; onRequestSuccess then rebuilds the summary header,
 * button visibility and list. Edit mode is a separate instance of this fragment, pushed with an
 * isEdit argument, that hides the checkout controls; its edit button goes back to the normal
 * instance. Replies are routed by requestApi or by response type: product details open
 * ProductFragment, and a priced response opens SettlementCenterActivity carrying it as an extra.
 */
package com.dorvino.juse.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.BaseActivity;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.activity.SettlementCenterActivity;
import com.dorvino.juse.adapter.ShopcartListAdapter;
import com.dorvino.juse.domain.ShopcartItem;
import com.dorvino.juse.domain.response.ProductResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.domain.response.ShopcartFavorResponse;
import com.dorvino.juse.domain.response.ShopcartSyncResponse;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.QConvert;
import com.dorvino.juse.utils.cache.ImageFetcher;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class ShopcartFragment extends BaseFragment implements View.OnClickListener {

    @From(R.id.shopcart_edit_btn)
    private View editView;
    @From(R.id.shopcart_gono_shopping_btn)
    private View gonoShoppingView;
    @From(R.id.shopcart_empty_gono_shopping_btn)
    private View emptyGonoShoppingView;
    @From(R.id.shopcart_settlement_btn)
    private View settlementView;
    @From(R.id.shopcart_to_settlement_btn)
    private View titleSettlementView;
    @From(R.id.listView)
    private ListView listview;
    @From(R.id.shopcart_empty)
    private View emptyView;
    @From(R.id.shopcart_bottom_ll)
    private View bottomView;
    private ShopcartListAdapter shopcartListAdapter;

    /**
     * Summary header, inflated once and looked up by hand because it is not part of the injected
     * layout; it is attached to the list only while the cart has items.
     */
    private View header;
    private TextView shopcartCountText;
    private TextView shopcartTotalMpriceText;
    private TextView shopcartFreightText;
    private TextView shopcartTotalPriceText;

    private ShopcartSyncResponse shopcartSyncResponse;
    /**
     * True for the edit-mode instance, where both checkout buttons are hidden.
     */
    private boolean isEdit;
    /**
     * Argument key shared by the edit button, which sets it on the new instance, and
     * onActivityCreated, which reads it.
     */
    private static final String KEY_IS_EDIT = "isEdit";
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean("isEdit", isEdit);
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageFetcher imageFetcher = initImageFetcher("shopcartListAdapter"
                , (int) QConvert.DipToPixel(150.0F)
                , (int) QConvert.DipToPixel(150.0F)
                , R.drawable.photo);
        // Created in onCreate, so the adapter outlives view recreation.
        shopcartListAdapter = new ShopcartListAdapter(getActivity(), this, imageFetcher,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	return inflater.inflate(R.layout.shopcart, container, false);
    }
    
    @Override
    public void onStart() {
        // No null check, so the cart is reloaded each time the screen starts, including on return
        // from checkout or from the edit instance.
        startRequest(true, new NetworkCallback() {

            @Override
            public void onRequest(MainService service) {
                service.getAllShopcartItem();
            }
        });
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Injector.inject(this);
        
        listview.setDivider(null);
        // Rows are separated by 10 pixels of empty space instead of a line; ListView shows the
        // empty view while the adapter has no rows.
        listview.setDividerHeight(10);
        listview.setEmptyView(emptyView);
        
        // Inflated without a parent and not yet added; onRequestSuccess adds it once the cart is
        // known to be non-empty.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.shopcart_listview_header, null);
        
        shopcartCountText = (TextView) header.findViewById(R.id.shopcart_count);
        shopcartTotalMpriceText = (TextView) header.findViewById(R.id.shopcart_total_mprice);
        shopcartFreightText = (TextView) header.findViewById(R.id.shopcart_product_freight);
        shopcartTotalPriceText = (TextView) header.findViewById(R.id.shopcart_total_price);
        
        editView.setOnClickListener(this);
        titleSettlementView.setOnClickListener(this);
        gonoShoppingView.setOnClickListener(this);
        emptyGonoShoppingView.setOnClickListener(this);
        settlementView.setOnClickListener(this);
        
        
        Bundle bundle = getArguments();
        
        if (bundle != null) {
            isEdit = bundle.getBoolean(KEY_IS_EDIT, false);    
        }
        
        // Edit mode relabels the button to 完成 and hides both checkout entry points.
        if (isEdit) {
            ((Button)editView).setText("完成");
            shopcartListAdapter.setEdit(true);
            bottomView.setVisibility(View.GONE);
            titleSettlementView.setVisibility(View.GONE);
        }
    }

    /**
     * Sums market price times quantity; for example, one item at mprice 50 with num 3 gives 150.
     * Requires a loaded cart.
     */
    private int getTotalMprice() {
        int totalMprice = 0;
        for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
            totalMprice += shopcartItem.mprice * shopcartItem.num;
        }

        return totalMprice;
    }

    /**
     * Sale-price total; also the amount passed on for checkout pricing.
     */
    private int getTotalPrice() {
        int totalPrice = 0;
        for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
            totalPrice += shopcartItem.price * shopcartItem.num;
        }

        return totalPrice;
    }
    
    
    
    private int getNum() {
    	int num = 0;
        for (ShopcartItem shopcartItem : shopcartSyncResponse.productList) {
            num +=  shopcartItem.num;
        }
        
        return num;
    }

    @Override
    public void onRequestSuccess(Response response,Serializable serializable) {
    	super.onRequestSuccess(response, serializable);
        if ("getAllShopcart".equals(response.requestApi)) {
            shopcartSyncResponse = (ShopcartSyncResponse) response;
            shopcartListAdapter.setData(shopcartSyncResponse.productList);

            // A null or empty list takes the else branch, which removes the header and hides the
            // top and bottom buttons, leaving the empty view.
            if (shopcartSyncResponse.productList != null && !shopcartSyncResponse.productList.isEmpty()) {
            	
            	// This runs on every reload, so the count check keeps the header from being added
            	// twice; it is added as non-selectable.
            	if (listview.getHeaderViewsCount() == 0) {
            		listview.addHeaderView(header, null, false);
				}
            	
            	editView.setVisibility(View.VISIBLE);//顶部编辑按钮 
            	titleSettlementView.setVisibility(isEdit ? View.GONE : View.VISIBLE);//顶部结算按钮 
            	bottomView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            	
            	shopcartCountText.setText(getNum() + "件");
            	
            	int totalMPrice = getTotalMprice();
            	int totalPrice = getTotalPrice();
            	shopcartTotalMpriceText.setText("￥"+totalMPrice);
            	// The freight line shows market total minus sale total: 150 and 120 show ￥30.
            	shopcartFreightText.setText("￥"+(totalMPrice - totalPrice));
            	shopcartTotalPriceText.setText("￥"+totalPrice);
            	
			}else {
				
				listview.removeHeaderView(header);
				bottomView.setVisibility(View.GONE);
				titleSettlementView.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
			}

            // setAdapter runs after the header is added, the order that ListView requires for
            // header views on older platform versions.
            listview.setAdapter(shopcartListAdapter);
        } else if (response instanceof ProductResponse) {
            //go to product detail
        	Bundle bundle=new Bundle();
        	// The product detail reply replaces this fragment with ProductFragment, passing the
        	// reply under productResponse.
        	bundle.putSerializable("productResponse", response);
            replaceFragment(ProductFragment.class, bundle);
            
		}else if (response instanceof ShopcartFavorResponse) {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			// Uses the same key that SettlementCenterFragment reads from its arguments or saved
			// state.
			bundle.putSerializable("shopcartFavorResponse", response);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), SettlementCenterActivity.class);
			startActivity(intent);
			
		}else if ("deleteShopcart".equals(response.requestApi) 
        		|| "updateShopcart".equals(response.requestApi)) {
            
        	// After a delete or quantity update the whole cart is refetched, so rows and totals
        	// come from the server rather than being patched locally.
        	startRequest(true, new NetworkCallback() {
				
				@Override
				public void onRequest(MainService service) {
					service.getAllShopcartItem();
				}
			});
        	
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.equals(settlementView) || view.equals(titleSettlementView)) {
        	
        	// Asks for checkout pricing from the current sale total; getTotalPrice reads the
        	// loaded list, so the cart must have arrived.
        	SettlementCenterActivity.refreshData(this,getTotalPrice());
        	
        } else if (view.equals(gonoShoppingView) || view.equals(emptyGonoShoppingView)) {
            goRoot("recommends", null, false);
        } else if (view.equals(editView)) {
        	// The edit instance leaves by going back; the normal one pushes a new instance with
        	// isEdit set rather than toggling in place.
        	if (isEdit) {
        		back();
			}else {
        		Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_IS_EDIT, true);
                replaceFragment(ShopcartFragment.class, bundle);
			}
        } else if (view.getId() == R.id.edit_btn) {
            // The adapter's edit button carries the chosen quantity as a string tag under R.id.num
            // and the item as its plain tag.
            final String numStr = (String) view.getTag(R.id.num);
            final ShopcartItem shopcartItem = (ShopcartItem) view.getTag();
            final int num = Integer.parseInt(numStr);
            // An unchanged quantity sends nothing. A quantity of 0 deletes the item: with num 3,
            // choosing 0 deletes it while choosing 5 updates it.
            if (num != shopcartItem.num) {
                startRequest(true, new NetworkCallback() {

                    @Override
                    public void onRequest(MainService service) {
                        if (num == 0) {
                            service.deleteShopcartItem(shopcartItem.pid);
                        } else {
                            // The item is changed in place when the request runs, then sent as the
                            // update.
                            shopcartItem.num = num;
                            service.updateShopcartItem(shopcartItem);
                        }
                    }
                });
            }
        } else if (view.getId() == R.id.shopcart_item_del) {
        	final ShopcartItem shopcartItem = (ShopcartItem) view.getTag();
        	BaseActivity baseActivity=(BaseActivity) getActivity();
        	// Deletion waits for the confirm button, and the dialog is dismissed inside the
        	// request callback; the cancel button only dismisses.
        	baseActivity.showDialog("确认要删除该商品吗?", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, int which) {
		        	startRequest(true, new NetworkCallback() {
						
						@Override
						public void onRequest(MainService service) {
							service.deleteShopcartItem(shopcartItem.pid);
							dialog.dismiss();
						}
					});	
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}else{
            // Any other clicked view is treated as a product row whose tag is a ShopcartItem, and
            // that product's details are requested.
            final ShopcartItem product = (ShopcartItem) view.getTag();
            startRequest(true, new NetworkCallback() {

                @Override
                public void onRequest(MainService service) {
                    service.product(product.pid);
                }
            });
        }
    }

}
