package com.syledex.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.BillingHistoryFragment;
import com.syledex.objects.Payment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter class to help with the formatting of the billing history list view
 *
 */
public class BillingHistoryAdapter extends BaseAdapter {
	 //Static layout inflater to inflate rows
	 private static LayoutInflater inflater=null;
	 //Payments
	 private ArrayList<Payment> payments;
	 
	 /**
	  * The list is kept by reference, and the static inflater is replaced on every new adapter.
	  */
	 public BillingHistoryAdapter(ArrayList<Payment> p, BillingHistoryFragment billingHistoryFragment) {
		payments = p;
		inflater = (LayoutInflater)billingHistoryFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public int getCount() {
		return payments.size();
	}
	
	@Override
	public Object getItem(int position) {
		return payments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Override of the getView method to create the rows of the billing history list
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		if(convertView==null) {
			vi = inflater.inflate(R.layout.billing_history_row, null);
			// Both branches fill the row through loadElements, so recycled rows get every field
			// reset.
			vi = loadElements(vi, position);
		}
		else {
			vi = loadElements(vi, position);
		}
		
		return vi;
	}
	
	private View loadElements(View vi, int position) {
		Payment payment = null;
		payment = payments.get(position);
		
		TextView paymentDateTextView = (TextView)vi.findViewById(R.id.billing_history_payment_date);
		TextView paymentAmountTextView = (TextView)vi.findViewById(R.id.billing_history_payment_amount);
		TextView invoiceNumberTextView = (TextView)vi.findViewById(R.id.billing_history_invoice_number);
		TextView paymentStatusTextView = (TextView)vi.findViewById(R.id.billing_history_payment_status);
		
		//Set payment amount text
		paymentAmountTextView.setText(NumberFormat.getCurrencyInstance().format(payment.getPaymentAmount()));
		
		//Set invoice number text
		invoiceNumberTextView.setText("Ref # " + payment.getInvoiceNumber());
    	
    	//Set the proper date
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		// Using the payment's own calendar makes the date print in that calendar's time zone.
		sdf.setCalendar(payment.getPaymentDate());
		
    	// Currency uses the default locale while the date is fixed to US English, so the two can
    	// show in different locales.
    	paymentDateTextView.setText(sdf.format(payment.getPaymentDate().getTime()));
    	
    	//Set the payment status
    	if (paymentStatusTextView.getTag() == null) {
    		paymentStatusTextView.setTag(paymentStatusTextView.getTextColors());
    	}
    	paymentStatusTextView.setTextColor((ColorStateList) paymentStatusTextView.getTag());
    	if (payment.getStatusCode() == Payment.STATUS_CODE_DECLINED) {
    		paymentStatusTextView.setText("Declined");
    		// The red color is set only for declined payments; other statuses get the row's
    		// original colors back.
    		paymentStatusTextView.setTextColor(Color.RED);
    	} else if (payment.getStatusCode() == Payment.STATUS_CODE_PENDING) {
    		paymentStatusTextView.setText("Pending");
    	} else if (payment.getStatusCode() == Payment.STATUS_CODE_SUCCESSFUL) {
    		paymentStatusTextView.setText("Successful");
    	} else {
    		paymentStatusTextView.setText("Unknown");
    	}
    	
		return vi;
	}
}
