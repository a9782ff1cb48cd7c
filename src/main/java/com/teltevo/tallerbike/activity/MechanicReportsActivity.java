/*
 * Shows a paged list of the company's mechanics and, for the selected mechanic, a chart fragment
 * built from a date range and a currency. Start-up first fetches the user's currencies. A currency
 * must be resolved before the first page of mechanics is requested; otherwise the user is sent to
 * the currency screen and this activity closes. The first page selects mechanic 0 and loads its
 * chart, and later pages are appended as the list scrolls. Tapping a mechanic, picking a currency
 * or pressing search rebuilds the chart fragment, while picking dates only stores them until the
 * next rebuild.
 */
package com.teltevo.tallerbike.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.reportsMechanic.AdapterReportsMechanic;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.callback.reportsMechanic.OnClickAdapterMechanic;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.reportsMechanic.ChartMechanicFragment;
import com.teltevo.tallerbike.listener.OnScrollListener;
import com.teltevo.tallerbike.model.Mechanic;
import com.teltevo.tallerbike.model.MechanicResult;
import com.teltevo.tallerbike.model.currency.Currency;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DateDialog;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MechanicReportsActivity extends AppCompatActivity implements OnClickAdapterMechanic, DatePickerDialog.OnDateSetListener, View.OnClickListener {
	private RecyclerView rv_mechanic;
	private LinearLayoutManager linearLayoutManager;
	private AdapterReportsMechanic adapterReportsMechanic;
	/**
	 * page is the page index sent to the server, starting at 0; total_items is the server's count
	 * that stops paging; lastIndex is the position of the mechanic currently marked selected.
	 */
	private int lastIndex, total_items, page;
	private ArrayList<Mechanic> itemMechanic;
	private ArrayAdapter<Currency> adapterCurrency;
	private ArrayList<Currency> itemsCurrency;
	private ProgressWheel pw_mechanic;
	private EditText txt_start_date, txt_end_date;
	private Button btn_search;
	private Currency currency;
	private BetterSpinner sp_currency;
	private TextInputLayout spl_currency;
	private ChartMechanicFragment fragment;
	/**
	 * Records which date field opened the picker so onDateSet knows which date to update.
	 */
	private byte optionDate;
	private final byte OPTION_START = 1, OPTION_END = 2;
	private Date startDate, endDate;
	/**
	 * Latest mechanic request, kept so that leaving the screen can cancel it.
	 */
	private Call<MechanicResult> call;
	private OnScrollListener scrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mechanic_reports);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		total_items = 0;
		page = 0;
		lastIndex = 0;
		currency = null;
		itemsCurrency = new ArrayList<>();
		rv_mechanic = findViewById(R.id.rv_mechanic);
		pw_mechanic = findViewById(R.id.pw_mechanic);
		txt_start_date = findViewById(R.id.txt_start_date);
		txt_end_date = findViewById(R.id.txt_end_date);
		btn_search = findViewById(R.id.btn_search);
		sp_currency = findViewById(R.id.sp_currency);
		spl_currency = findViewById(R.id.spl_currency);
		txt_start_date.setOnClickListener(this);
		txt_end_date.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		// The default range runs from the same moment one month earlier up to now.
		Calendar calendar = Calendar.getInstance();
		Calendar calendar_before = Calendar.getInstance();
		calendar_before.add(Calendar.MONTH, -1);

		txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(calendar_before.getTime()));
		txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(calendar.getTime()));
		startDate = calendar_before.getTime();
		endDate = calendar.getTime();
		
		linearLayoutManager = new LinearLayoutManager(this);
		itemMechanic = new ArrayList<>();
		adapterReportsMechanic = new AdapterReportsMechanic(itemMechanic, this, this);
		rv_mechanic.setLayoutManager(linearLayoutManager);
		rv_mechanic.setAdapter(adapterReportsMechanic);
		// Loads the next page only while fewer items are loaded than the server reported; the
		// listener's page argument is ignored in favour of the page field. With 45 total and 40
		// loaded, page moves from 1 to 2.
		scrollListener = new OnScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int current_page) {
				if (itemMechanic.size() < total_items) {
					page++;
					loadMechanic();
				}
			}
		};
		rv_mechanic.addOnScrollListener(scrollListener);
		// Bound to the list created above, which getCurrencyByUser then replaces with a new
		// instance.
		adapterCurrency = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
		sp_currency.setAdapter(adapterCurrency);
		getCurrencyByUser();
	}

	private void getCurrencyByUser() {
		// Replacing the list means the adapter from onCreate no longer sees updates; the success
		// handler binds a new adapter to this list.
		itemsCurrency = new ArrayList<>();
		ApiAdapter.getApi().getCurrencyByUser(Config.getToken(), Config.getUserId(), Config.getCompanyId()).enqueue(new Callback<ArrayList<Currency>>() {
			@Override
			public void onResponse(Call<ArrayList<Currency>> call, Response<ArrayList<Currency>> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					getCurrencyByUserSuccess(response.body());
				} else {
					Utility.SERVER_ERROR(call, response, this.getClass().getName(), "getCurrencyByUser");
				}
			}

			@Override
			public void onFailure(Call<ArrayList<Currency>> call, Throwable t) {
				Utility.SERVER_ERROR(call, t, this.getClass().getName(), "getCurrencyByUser");
			}
		});
	}

	private void getCurrencyByUserSuccess(ArrayList<Currency> items) {
		itemsCurrency.clear();
		itemsCurrency.addAll(items);
		// A currency flagged as selected by the user wins and ends the loop; otherwise the last
		// one flagged as selected is kept. For [A selected, B selected by user], B is chosen; for
		// [A selected, C selected], C is chosen.
		for (Currency item : itemsCurrency) {
			if (item.is_selected_by_user()) {
				currency = item;
				break;
			} else if (item.is_selected()) {
				currency = item;
			}
		}
		//if don't have the currencies display a message to select a valid currency
		if (currency == null) {
			//show alert currency not selected
			try {
				AlertDialog.Builder alert = new AlertDialog.Builder(MechanicReportsActivity.this);
				alert.setTitle(R.string.title_activity_currency);
				alert.setMessage(R.string.select_an_available_currency);
				alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startCurrencyActivity();
					}
				});
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sp_currency.setText(currency.toString());
			// Rebound here because itemsCurrency now refers to the list filled above.
			adapterCurrency = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, itemsCurrency);
			sp_currency.setAdapter(adapterCurrency);
			// Picking a currency requests mechanics again from the first page.
			sp_currency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currency = itemsCurrency.get(position);
					page = 0;
					// Resetting page and the scroll listener together lets paging start over on
					// the reloaded list.
					scrollListener.resetPreviousTotal();
					loadMechanic();
				}
			});
			loadMechanic();
		}
	}

	private void startCurrencyActivity() {
		//show configure activity
		startActivity(new Intent(getApplicationContext(), CurrencyActivity.class));
		// This activity closes, so returning from the currency screen does not come back here.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Cancelling after finish stops a pending page response from updating the list.
				if (call != null) {
					call.cancel();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (call != null) {
			call.cancel();
		}
	}

	@Override
	public void onDestroy() {
		ConnectivityUtility.unregisterReceiver(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		ConnectivityUtility.setFragmentActivity(this);
		ConnectivityUtility.registerReceiver(this);
		super.onResume();
	}

	private void loadMechanic() {
		//get mechanic from server
		call = ApiAdapter.getApi().getMechanic(Config.getToken(), Config.getCompanyId(), "", page, 20);
		call.enqueue(new Callback<MechanicResult>() {
			@Override
			public void onResponse(Call<MechanicResult> call, Response<MechanicResult> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					total_items = response.body().getTotal_items();
					if (response.body().getResult() != null) {
						int previous_size = itemMechanic.size();
						// Page 0 replaces the list and resets lastIndex, because the old index may
						// not exist in the new list, then charts the first mechanic.
						if (page == 0) {
							itemMechanic.clear();
							itemMechanic.addAll(response.body().getResult());
							lastIndex = 0;
							adapterReportsMechanic.notifyDataSetChanged();
							//display the first reports of the first mechanic
							if (itemMechanic.size() != 0) {
								loadChartFragment(0);
							}
						} else {
							// Later pages are appended, and only the inserted range is notified:
							// when 15 rows follow 20, the range starts at 20 with a count of 15.
							itemMechanic.addAll(response.body().getResult());
							adapterReportsMechanic.notifyItemRangeInserted(previous_size, itemMechanic.size() - previous_size);
						}
					}
				} else {
					Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadMechanic");
				}
				pw_mechanic.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Call<MechanicResult> call, Throwable t) {
				pw_mechanic.setVisibility(View.GONE);
				Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadMechanic");
			}
		});
	}


	@Override
	public void onClickAdapterMechanic(int position) {
		// Tapping the mechanic already charted does nothing; fragment is null before the first
		// chart, so position 0 still loads then.
		if (position == lastIndex && fragment != null) {
			return;
		}
		loadChartFragment(position);
	}

	private void loadChartFragment(int index) {
		// Without window focus, the selection, title and chart stay unchanged; this also applies
		// to the automatic call after the first page.
		if (!hasWindowFocus()) {
			return;
		}
		//load reports from mechanic
		itemMechanic.get(lastIndex).setSelected(false);
		itemMechanic.get(index).setSelected(true);
		setTitle(String.format(getString(R.string.title_reports), itemMechanic.get(index).getName()));
		adapterReportsMechanic.notifyItemChanged(lastIndex);
		adapterReportsMechanic.notifyItemChanged(index);
		// A new fragment is built each time from the mechanic id, both dates in MySQL format and
		// the current currency, and it replaces whatever fl_container held.
		fragment = ChartMechanicFragment.newInstance(itemMechanic.get(index).getId(), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(startDate), PatternFormatUtility.GET_DATE_FORMAT_MYSQL(endDate), currency);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();

		lastIndex = index;
	}

	private void showDateDialog() {
		DateDialog dateDialog = new DateDialog();
		FragmentManager fragmentManager = getSupportFragmentManager();
		dateDialog.show(fragmentManager, "");
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		switch (optionDate) {
			case OPTION_START:
				startDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
				txt_start_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(startDate));
				break;
			case OPTION_END:
				endDate = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
				txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(endDate));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Search rebuilds the chart for the current mechanic with the stored dates and
			// currency; it does nothing when no mechanics are loaded.
			case R.id.btn_search:
				if (!itemMechanic.isEmpty()) {
					loadChartFragment(lastIndex);
				}
				break;
			case R.id.txt_start_date:
				optionDate = OPTION_START;
				showDateDialog();
				break;
			case R.id.txt_end_date:
				optionDate = OPTION_END;
				showDateDialog();
				break;
		}
	}
}
