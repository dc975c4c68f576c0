/*
 * Shows payment history in a RecyclerView, fetched from the server 15 records per page with the
 * account name and auth value stored in the "ipay88refs" preferences. refresh runs when a filter
 * is chosen and after a detail screen returns OK; it shows a progress dialog and replaces the
 * rows. loadNextPage runs when the adapter asks for more rows and appends them. Both handlers drop
 * records whose status differs from filterStatus unless it is 100. Both then call appendRecords,
 * which advances pageNumber and compares it with the server total to decide whether paging
 * continues. Tapping a row turns it into a PaymentRequest and opens HistoryItemDetailActivity.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayment;
import my.com.zalvabex.qrpayment_collect.model.TransactionListResponse;
import my.com.zalvabex.qrpayment_collect.model.TransactionRecord;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.his.HistoryItemDetailActivity;
import my.com.zalvabex.qrpayment_collect.pay.his.PayHistoryAdapter;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;
import my.com.zalvabex.qrpayment_collect.services.ApiServiceFactory;

public class FragmentPOSHistory extends Fragment implements View.OnClickListener {

    /**
     * Created in onCreateView with an empty list; every page, whether it replaces or appends rows,
     * goes through it.
     */
    PayHistoryAdapter historyAdapter;

    // status filter; 100 shows all records
    int filterStatus = 100;
    private Spinner filterSpinner;
    private TextView spinnerLabel;

    @BindView(R.id.history_qrcodepay_totalnum)
    TextView mHistoryTotalNum;

    /**
     * Server's record total, set only by handleRefreshedPage; loadNextPage leaves it as is.
     */
    private int totalCount = 0;

    /**
     * Next page to request, counting from 1; appendRecords adds one after each page arrives.
     */
    private int pageNumber = 1;

    Unbinder unbinder;

    public static FragmentPOSHistory newInstance() {
        FragmentPOSHistory fragment = new FragmentPOSHistory();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_payment_history, container, false);
        // The adapter is set on the list before ButterKnife binds the fields.
        RecyclerView recyclerView = v.findViewById(R.id.history_qrcodepay_listview);

        ArrayList<TransactionRecord> list = new ArrayList<>();
        historyAdapter = new PayHistoryAdapter(list);
        recyclerView.setAdapter(historyAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // bind ButterKnife
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Whichever of these activities hosts the fragment switches its toolbar to the history
        // layout.
        if (activity instanceof ActivityMiniPOS) {
            ((ActivityMiniPOS) activity).showHistoryToolbar();
        } else if (activity instanceof ActivityDirectPayment) {
            ((ActivityDirectPayment) activity).showHistoryToolbar();
        } else if (activity instanceof ActivityQRPayScanner) {
            ((ActivityQRPayScanner) activity).showHistoryToolbar();
        }

        filterSpinner = view.findViewById(R.id.history_filterby_spinner);
        spinnerLabel = view.findViewById(R.id.tv_spinner_label);

        RelativeLayout pressLayout = view.findViewById(R.id.layout_press_2refresh);
        pressLayout.setOnClickListener(this);


        // The spinner gets its entries before the listener below is set; the spinner reports its
        // first selection once laid out, and that runs the first refresh.
        setupFilter();

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // List position to status: 0 gives 100 (all records), 1 gives 8, 2 gives 9 and 3
                // gives 0. Any other position keeps 100.
                filterStatus = 100;
                switch (position) {
                    case 0:
                        filterStatus = 100;
                        break;
                    case 1:
                        filterStatus = 8;
                        break;
                    case 2:
                        filterStatus = 9;
                        break;
                    case 3:
                        filterStatus = 0;
                        break;
                }
                // A new filter restarts from page 1, and refresh replaces the rows.
                pageNumber = 1;
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        historyAdapter.setOnItemClickListener((quickAdapter, view1, i) -> onItemClick(quickAdapter, view1, i));
        // The adapter calls this when more rows are wanted, after the last row has come into view.
        historyAdapter.setOnLoadMoreListener(() -> loadNextPage());

        ProgressBar mProgressBar = view.findViewById(R.id.history_loading_progressbar);
        // Stretches the progress bar to three times its height.
        mProgressBar.setScaleY(3f);
    }

    private void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        Intent startHisIt = new Intent(getActivity(), HistoryItemDetailActivity.class);
        Bundle hisItBun = new Bundle();
        // The position indexes the adapter's rows, which are the filtered records.
        hisItBun.putParcelable("hisinf", toPaymentItem(historyAdapter.getData().get(position)));
        startHisIt.putExtras(hisItBun);
        // Request code 1001 is matched in onActivityResult to reload the list.
        startActivityForResult(startHisIt, 1001);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void loadNextPage() {
        SharedPreferences settings = this.getContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        // Missing preferences give empty strings, which are still sent.
        String strAccName = settings.getString("curr_accname", "");
        String strAsec = settings.getString("authentication", "");

        // Page size is "15", the same 15 that appendRecords uses. The call runs on an IO thread
        // and the handlers run on the main thread, where they may touch views.
        new ApiServiceFactory()
                .createClient()
                .getTransactionHistory(strAccName, strAsec, String.valueOf(pageNumber), "15", "", "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> handleLoadedPage(response), throwable -> onLoadError(throwable));
    }

    /**
     * Keeps the whole page when filterStatus is 100. Otherwise it keeps only matching statuses:
     * with filterStatus 8 and a page of statuses 8, 9, 8, two rows are appended.
     */
    private void handleLoadedPage(TransactionListResponse response) throws Exception {
        List<TransactionRecord> matchingRecords = new ArrayList<>();
        List<TransactionRecord> rec = response.data;
        if (filterStatus == 100) {
            appendRecords(false, rec);
        } else {
            for (int i = 0; i < rec.size(); i++) {
                if (rec.get(i).status == filterStatus) {
                    matchingRecords.add(rec.get(i));
                }
            }
            appendRecords(false, matchingRecords);
        }
    }

    private void appendRecords(boolean isReload, List<TransactionRecord> data) {
        // Advanced first, so pageNumber - 1 below is the count of pages fetched.
        pageNumber++;
        if (isReload) {
            // A reload replaces all rows; a next page is added after the existing ones.
            historyAdapter.setNewData(data);
        } else {
            historyAdapter.addData(data);
        }

        historyAdapter.notifyDataSetChanged();

        // The records of the pages asked for so far are compared with totalCount, the server's
        // total from the last refresh, to decide whether more pages remain. The rows shown can be
        // fewer, as the filter leaves some out.
        if ((pageNumber - 1) * 15 >= totalCount) {
            // Paging ends once pages × 15 reach totalCount. With totalCount 40, pages 1 and 2 give
            // 15 and 30 and keep loading; page 3 gives 45 and ends here.
            historyAdapter.loadMoreEnd(isReload);
        } else {
            historyAdapter.loadMoreComplete();
            // With no row shown, no last row comes into view to ask for the next page.
            if (historyAdapter.getData().isEmpty()) loadNextPage();
        }
    }

    /**
     * Fills the spinner from a string array resource and labels it.
     */
    private void setupFilter() {
        String[] items = getResources().getStringArray(R.array.array_filterby_paymethod_ali);
        ArrayAdapter<String> metIdAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        filterSpinner.setAdapter(metIdAdapter);
        spinnerLabel.setText("Payment Method");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1001:
                        // Only a RESULT_OK from the detail screen reloads: rows are cleared and
                        // paging restarts at page 1. Other codes are ignored.
                        pageNumber = 1;
                        historyAdapter.getData().clear();
                        refresh();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies a history record into a PaymentRequest for the detail screen. Amount and discount
     * pass through a US-locale "#0.00" DecimalFormat, so 12.5 becomes 12.50 and 7 becomes 7.00,
     * with '.' as the separator. If either parse fails, the error is printed and the remaining
     * fields are still copied.
     */
    private PaymentRequest toPaymentItem(TransactionRecord transactionRecord) {
        PaymentRequest paymentRequest = new PaymentRequest();

        paymentRequest.responseCode = transactionRecord.paymentId;
        paymentRequest.confirmId = transactionRecord.payId;
        paymentRequest.setRefNo(transactionRecord.refNo);
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern("#0.00");
        // Keeps the text before the first 'T', which is the date part of an ISO-8601 date-time.
        paymentRequest.setPaymentDate(transactionRecord.paymentDate.split("T")[0]);
        try {
            Number number = format.parse(String.valueOf(transactionRecord.amount));
            paymentRequest.setAmount(new BigDecimal(format.format(number)));
            number = format.parse(String.valueOf(transactionRecord.discount));
            paymentRequest.setDiscount(format.format(number));
        } catch (Exception e) {
            e.printStackTrace();
        }

        paymentRequest.setCurrency(transactionRecord.currency);
        paymentRequest.setProdDesc(transactionRecord.prodDesc);
        paymentRequest.status = transactionRecord.status;
        paymentRequest.setCustomerName(transactionRecord.customerName);
        paymentRequest.setCustomerEmail(transactionRecord.customerEmail);
        paymentRequest.setRemark(transactionRecord.remark);
        paymentRequest.setDescription(transactionRecord.description);
        paymentRequest.setPaymentType(transactionRecord.paymentType);
        paymentRequest.setTransId(transactionRecord.transId);

        // The extra info field carries the same transId as setTransId above.
        paymentRequest.setExtraInfo(transactionRecord.transId);
        paymentRequest.setTimestamp(transactionRecord.transactTimeMils.intValue());

        paymentRequest.setVoidStatus(transactionRecord.voidStatus);

        return paymentRequest;
    }

    /**
     * Shows a loading dialog and turns load-more back on, since appendRecords may have ended it.
     * It then fetches the page at pageNumber, which callers set to 1 first.
     */
    private void refresh() {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        historyAdapter.setEnableLoadMore(true);
        SharedPreferences settings = this.getContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        String strAccName = settings.getString("curr_accname", "");
        String strAsec = settings.getString("authentication", "");
        new ApiServiceFactory()
                .createClient()
                .getTransactionHistory(strAccName, strAsec, String.valueOf(pageNumber), "15", "", "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> handleRefreshedPage(dialog, response), throwable -> dismissOnError(dialog, throwable));
    }

    /**
     * Dismisses the dialog, stores the server total, filters the page the same way
     * handleLoadedPage does, and replaces the rows.
     */
    private void handleRefreshedPage(ProgressDialog dialog, TransactionListResponse response) throws Exception {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        List<TransactionRecord> rec = response.data;
        // totalCount is updated before appendRecords, which compares against it.
        totalCount = response.totalRecord;
        if (filterStatus == 100) {
            appendRecords(true, rec);
        } else {
            List<TransactionRecord> matchingRecords = new ArrayList<>();
            for (int i = 0; i < rec.size(); i++) {
                if (rec.get(i).status == filterStatus) {
                    matchingRecords.add(rec.get(i));
                }
            }
            appendRecords(true, matchingRecords);
        }

        // Shows the server total, which can exceed the rows shown when a filter is set.
        mHistoryTotalNum.setText(String.valueOf(totalCount));

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Failure of a next-page request.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        // The next page may be asked for again.
        historyAdapter.loadMoreFail();
    }

    /**
     * Failure of a refresh only closes the dialog; the rows on screen stay as they were.
     */
    private static void dismissOnError(ProgressDialog dialog, Throwable throwable) throws Exception {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound field mHistoryTotalNum.
        unbinder.unbind();
    }

}
