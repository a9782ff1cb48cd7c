/*
 * Edits the mechanic payments for one service item of an order. It is opened with the item and its
 * list position as extras and returns both as a RESULT_OK result. At start it shows the item's
 * totals, then chains two requests: service costs first, and only when those succeed, the
 * mechanics with their status for the order item. The adapter shares the mechanic and cost lists
 * and reports payment edits back; each edit marks a mechanic as selected and recomputes the
 * payment sum stored on the item. Leaving by back, home or save enqueues one update per selected
 * mechanic and sets the result.
 */
package com.teltevo.tallerbike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterMechanicPayment;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.order.OnMechanicPayment;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChooseServicePrice;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.service.ServiceCost;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicPaymentActivity extends AppCompatActivity implements OnMechanicPayment, DialogChooseServicePrice.DialogDismissListener {
	/**
	 * Filled by the status request and shared with the adapter; a mechanic's selected flag decides
	 * whether its payment is sent when the screen is left.
	 */
	private ArrayList<Mechanic> itemsMechanic;

	/**
	 * mechanicPayment holds the sum of all mechanic payments; sutTotal holds the amount the price
	 * helper derives from the gross total.
	 */
	private Double mechanicPayment, sutTotal;

	/**
	 * Item received in the extras; its price and mechanic payment are changed here, and it is
	 * handed back as the result.
	 */
	private ServiceItem service_item;

	private RecyclerView rv_list;
	private AdapterMechanicPayment adapter;
	private LinearLayout ly_container;

	/**
	 * position is the item's place in the caller's list and is returned unchanged so the caller
	 * can locate the item.
	 */
	private int user_id, position;

	private TextView tv_mechanic_payment, tv_sut_total, tv_tax, tv_total;

	private ArrayList<ServiceCost> itemsCost;

	private ProgressWheel pw_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mechanic_payment);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		itemsMechanic = new ArrayList<>();
		itemsCost = new ArrayList<>();
		rv_list = findViewById(R.id.rv_list);
		ly_container = findViewById(R.id.ly_container);
		pw_loading = findViewById(R.id.pw_loading);
		tv_mechanic_payment = findViewById(R.id.tv_mechanic_payment);
		tv_sut_total = findViewById(R.id.tv_sut_total);
		tv_tax = findViewById(R.id.tv_tax);
		tv_total = findViewById(R.id.tv_total);

		// The adapter holds these same list instances, so they are cleared and refilled in place
		// rather than replaced.
		adapter = new AdapterMechanicPayment(itemsMechanic, itemsCost, this);
		rv_list.setAdapter(adapter);
		GridLayoutManager manager_vertical = new GridLayoutManager(this, 1);
		rv_list.setLayoutManager(manager_vertical);

		mechanicPayment = 0.0;

		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, which would make this line
		// throw; the cast assumes the extra is a ServiceItem.
		service_item = (ServiceItem) extras.getSerializable("item");
		position = extras.getInt("position");

		// Totals are shown from the received price before any network data arrives.
		calculateTotal(service_item.getPrice());
		setTitle(service_item.getName());
		getCostByService();
	}

	/**
	 * The gross total is price times quantity; the helper derives the sub total from it using the
	 * item's tax list and whether IVA applies, and tax is the difference. For example, price 10.0
	 * and quantity 3.0 give a total of 30.0; if the helper returns 25.0, tax shows 5.0.
	 */
	private void calculateTotal(Double price) {
		Double quantity = service_item.getQuantity();
		Double total = price * quantity;
		sutTotal = Utility.CALCULATE_PRICE_IVA(service_item.getTax_list(), total, service_item.getApply_iva()==1);
		Double tax = total - sutTotal;

		// Without the seepricesworkshop permission all three labels show the placeholder string
		// instead of amounts.
		if (PermissionUser.isPermission("seepricesworkshop")) {
			tv_sut_total.setText(String.format("%s: %s", getString(R.string.sub_total), PatternFormatUtility.CURRENCY_FORMAT_POS(sutTotal)));
			tv_tax.setText(String.format("%s: %s", getString(R.string.proforma_tax), PatternFormatUtility.CURRENCY_FORMAT_POS(tax)));
			tv_total.setText(String.format("%s: %s", getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total)));
		} else {
			tv_sut_total.setText(R.string.lines);
			tv_tax.setText(R.string.lines);
			tv_total.setText(R.string.lines);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				returnArgs();
				finish();
				break;
			case R.id.item_save:
				returnArgs();
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	/**
	 * Sends user id 0 when the editstatusrepairservices permission is held, otherwise the
	 * logged-in user's id, together with the order item id.
	 */
	private void getStatusByServiceItem() {
		if (PermissionUser.isPermission("editstatusrepairservices")) {
			user_id = 0;
		} else {
			user_id = GlobalContext.getInstance().getUser_2().getId();
		}
		ApiAdapter.getApi().getStatusByServiceItem(Config.getToken(), service_item.getOrder_item_id(), user_id).enqueue(new Callback<ArrayList<Mechanic>>() {
			@Override
			public void onResponse(Call<ArrayList<Mechanic>> call, Response<ArrayList<Mechanic>> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					onGetStatusByServiceItemSuccess(response.body());
				} else {
					Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getStatusByServiceItem");
					onGetStatusByServiceItemFail();
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Mechanic>> call, Throwable t) {
				Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getStatusByServiceItem");
				onGetStatusByServiceItemFail();
			}
		});
	}

	/**
	 * Replaces the shared list in place, shows ly_container only when the result is empty, and
	 * recomputes the payment sum.
	 */
	public void onGetStatusByServiceItemSuccess(ArrayList<Mechanic> items) {
		itemsMechanic.clear();
		itemsMechanic.addAll(items);
		if (itemsMechanic.isEmpty()) {
			ly_container.setVisibility(View.VISIBLE);
		} else {
			ly_container.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		pw_loading.setVisibility(View.GONE);

		mechanicPaymentTotal();
	}

	/**
	 * The list keeps whatever it held before; only the loading wheel and ly_container are updated.
	 */
	public void onGetStatusByServiceItemFail() {
		pw_loading.setVisibility(View.GONE);
		if (itemsMechanic.isEmpty()) {
			ly_container.setVisibility(View.VISIBLE);
		} else {
			ly_container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMechanicPaymentChanged(int position, Double total) {
		itemsMechanic.get(position).setPayment(total);
		itemsMechanic.get(position).setIs_selected(true);
		mechanicPaymentTotal();
	}

	/**
	 * Sums every mechanic's payment (for example, 12.5 and 7.5 give 20.0) and stores the sum on
	 * the item. The label is written inside the loop, so with an empty list it keeps its previous
	 * text while the item still gets 0.0.
	 */
	private void mechanicPaymentTotal() {
		mechanicPayment = 0.0;
		for (Mechanic item : itemsMechanic) {
			mechanicPayment += item.getPayment();
			tv_mechanic_payment.setText(String.format("%s: %s", getResources().getString(R.string.mechanic_payment_total), PatternFormatUtility.CURRENCY_FORMAT_POS(mechanicPayment)));
		}
		service_item.setMechanic_payment(mechanicPayment);
	}

	@Override
	public void dialogDismiss(int position, Double value) {
		service_item.setPrice(value);
		calculateTotal(service_item.getPrice());
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super finishes the activity.
		returnArgs();
		super.onBackPressed();
	}

	/**
	 * Back, home and save all pass through here, so the caller receives RESULT_OK on each of them.
	 * The update requests are only enqueued; the result is set without waiting for their
	 * responses.
	 */
	private void returnArgs() {
		for (Mechanic mechanic : itemsMechanic) {
			if (mechanic.isSelected()) {
				updatePayment(mechanic);
			}
		}
		Intent intent = new Intent();
		Bundle args = new Bundle();
		args.putSerializable("item", service_item);
		args.putInt("position", position);
		intent.putExtras(args);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	public void onDestroy() {
		ConnectivityUtility.unregisterReceiver(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The connectivity receiver is registered on each resume and unregistered in onDestroy.
		ConnectivityUtility.setFragmentActivity(this);
		ConnectivityUtility.registerReceiver(this);
		super.onResume();
	}

	private void updatePayment(Mechanic mechanic) {
		// Sends the mechanic's payment for its repair order mechanic id; the response is only
		// logged, and errors are reported without changing the screen.
		ApiAdapter.getApi().updateRepairOrderMechanic(Config.getToken(), mechanic.getRepair_order_mechanic_id(), mechanic.getPayment()).enqueue(new Callback<Integer>() {
			@Override
			public void onResponse(Call<Integer> call, Response<Integer> response) {
				Utility.LOG(call, response.body());
				if (!response.isSuccessful()) {
					Utility.SERVER_ERROR(call, response, this.getClass().getName(), "updatePayment");
				}
			}

			@Override
			public void onFailure(Call<Integer> call, Throwable t) {
				Utility.SERVER_ERROR(call, t, this.getClass().getName(), "updatePayment");
			}
		});
	}

	private void getCostByService() {
		//get cost by service item from server
		ApiAdapter.getApi().getCostByService(Config.getToken(), service_item.getId(), service_item.getOrder_item_id()).enqueue(new Callback<ArrayList<ServiceCost>>() {
			@Override
			public void onResponse(Call<ArrayList<ServiceCost>> call, Response<ArrayList<ServiceCost>> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					itemsCost.clear();
					itemsCost.addAll(response.body());
					// Each cost goes through the currency conversion helper before the adapter
					// reads it.
					for (ServiceCost cost : itemsCost) {
						cost.setCost(Utility.CURRENCY_CONVERSION(cost.getCost()));
					}
					// Mechanics are requested only after the costs load, so when the cost request
					// fails the mechanic list is never fetched.
					getStatusByServiceItem();
				} else {
					Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getCostByService");
				}
				// The wheel is hidden here as well as in the status callbacks.
				pw_loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Call<ArrayList<ServiceCost>> call, Throwable t) {
				pw_loading.setVisibility(View.GONE);
				Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getCostByService");
			}
		});
	}
}
