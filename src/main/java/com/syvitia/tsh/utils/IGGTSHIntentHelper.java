/*
 * Builds Android Intents that open one of three hybrid web views: a single ticket's detail, the
 * tickets list, or the repayment screen. The first three factories target
 * TSHybridWebViewController directly. The rest target an activity the caller names by class path.
 * Each factory sets the target, adds a mode extra, adds a ticket id where relevant, and copies any
 * non-null appearance values. Nothing is started and no state is kept between calls.
 */
package com.syvitia.tsh.utils;

import android.content.Context;
import android.content.Intent;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.ui.TSHybridWebViewController;

public class IGGTSHIntentHelper {

	/**
	 * In the three direct variants the mode is carried by which key is present, and the value
	 * simply repeats the key name, so only one of these keys appears per intent.
	 */
	public static Intent getTicketPanel(Context mContext, String ticketID, IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClass(mContext, TSHybridWebViewController.class);
            
        intent.putExtra("SHOW_TICKET_DETAIL", "SHOW_TICKET_DETAIL");
        // ticketID is stored as given with no null or empty check, so a null id still produces the
        // extra key.
        intent.putExtra("TICKET_DETAIL_ID", ticketID);

        // A null appearance yields an intent with only the mode extras. Each styling getter is
        // checked separately, so a null value leaves its key absent rather than stored as null.
        if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
		        intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
		        intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
		        intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}

	public static Intent getServicesPanel(Context mContext, IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClass(mContext, TSHybridWebViewController.class);
            
        intent.putExtra("SHOW_TICKETS_LIST", "SHOW_TICKETS_LIST");
        if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
	        	intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
	        	intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
	        	intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}

	public static Intent getRepaymentPanel(Context mContext, IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClass(mContext, TSHybridWebViewController.class);
            
        intent.putExtra("SHOW_REPAYMENT", "SHOW_REPAYMENT");

        if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
		        intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
		        intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
		        intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}
	
	/**
	 * setClassName with a Context resolves the class within that context's package. The class path
	 * must be fully qualified, and a wrong name only fails when the intent is started. Dialog
	 * variants put the mode as the value of the single KEY_TSH_DIALOG key.
	 */
	public static Intent geDialogTicketsPanel(Context mContext,String classPathActivityReceiver,IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClassName(mContext, classPathActivityReceiver);
        // This list view uses the value SHOW_TICKETS, while getDialogServicesPanel uses
        // SHOW_TICKETS_LIST. The two are distinct values for the same key.
        intent.putExtra("KEY_TSH_DIALOG", "SHOW_TICKETS");
		if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
		        intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
		        intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
		        intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}

	public static Intent getDialogTicketPanel(Context mContext,String classPathActivityReceiver, String ticketID, IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClassName(mContext, classPathActivityReceiver);
        // The value here matches the key name used by getTicketPanel, but it is read under
        // KEY_TSH_DIALOG instead.
        intent.putExtra("KEY_TSH_DIALOG", "SHOW_TICKET_DETAIL");
        intent.putExtra("TICKET_DETAIL_ID", ticketID);
		if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
	        	intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
	        	intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
		        intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}
	
	public static Intent geDialogRepaymentPanel(Context mContext,String classPathActivityReceiver,IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClassName(mContext, classPathActivityReceiver);
        // Repayment carries no id. Only the mode value and the optional styling extras are set.
        intent.putExtra("KEY_TSH_DIALOG", "SHOW_REPAYMENT");
		if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
	        	intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
		        intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
		        intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}

	public static Intent getDialogServicesPanel(Context mContext,String classPathActivityReceiver,IGGTSHybridAppearance appearance){
        Intent intent = new Intent();
        intent.setClassName(mContext, classPathActivityReceiver);
        // This value is SHOW_TICKETS_LIST, the same string getServicesPanel uses as a key. Here it
        // is the value of KEY_TSH_DIALOG.
        intent.putExtra("KEY_TSH_DIALOG", "SHOW_TICKETS_LIST");

		if (appearance != null){
			if (appearance.getBackBtnIcon() != null){
		        intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
			}
			if (appearance.getExitBtnIcon() != null){
        		intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
			}
			if (appearance.getHeaderBackgroundColor() != null){
        		intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
			}
		}
		return intent;
	}
	
}
