/*
 * Turns a menu type code, and for top menus a sub-type code, into the screen to open. Codes pass
 * through MainMenu.index and the sub-menu enums' index methods, which use ordinals with UNKOWN at
 * 0. The generate methods start an activity at once, stop for visitors, or hand the intent to
 * checkGrant. checkGrant loads the member from the network and starts the activity only if the
 * matching grant flag is set; otherwise it shows GrantDialog.
 */
package com.wellatec.model;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.security.SecurityActivity;
import com.wellatec.activity.device.smartlife.SmartClockActivity;
import com.wellatec.activity.device.smartlife.SmartLifeActivity;
import com.wellatec.activity.device.smartlife.SmartParkActivity;
import com.wellatec.activity.device.smartlife.SmartRoadActivity;
import com.wellatec.activity.device.sport.CircleActivity;
import com.wellatec.activity.device.sport.RopeActivity;
import com.wellatec.activity.device.sport.RunningActivity;
import com.wellatec.activity.device.sport.SportMainActivity;
import com.wellatec.activity.device.technology.ApplyBlessActivity;
import com.wellatec.activity.device.technology.FountainReservationActivity;
import com.wellatec.activity.device.technology.TechInteractionActivity;
import com.wellatec.activity.love.LoveActivity;
import com.wellatec.activity.manager.ManagerActivity;
import com.wellatec.activity.security.FaceListActivity;
import com.wellatec.activity.shopping.ShoppingActivity;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IndexMenu {
	public List<Menu> tops;
	public List<Menu> centers;
	public List<Menu> bottoms;

	/**
	 * Ordinal 0 is UNKOWN, so real entries start at 1. For example, index(3) gives MARKET, and
	 * index(4) or more gives UNKOWN.
	 */
	public static enum BuySubMenu {
		UNKOWN, BUSINESS, O2O, MARKET;

		public static BuySubMenu index(int i) {
			// Only the upper bound is checked; a negative i makes values()[i] throw
			// ArrayIndexOutOfBoundsException.
			return i >= BuySubMenu.values().length ? UNKOWN : BuySubMenu.values()[i];
		}
	}

	public static enum SportSubMenu {
		UNKOWN, ROPE, RUN, CIRCLE;

		public static SportSubMenu index(int i) {
			return i >= SportSubMenu.values().length ? UNKOWN : SportSubMenu.values()[i];
		}
	}

	public static enum PropertySubMenu {
		UNKOWN, SERVICE, MONEY;

		public static PropertySubMenu index(int i) {
			return i >= PropertySubMenu.values().length ? UNKOWN : PropertySubMenu.values()[i];
		}
	}

	public static enum LifeSubMenu {
		UNKOWN, CODE, ROCK, SIGNO;

		public static LifeSubMenu index(int i) {
			return i >= LifeSubMenu.values().length ? UNKOWN : LifeSubMenu.values()[i];
		}
	}

	public static enum TechSubMenu {
		UNKOWN, BLESS, FOUNTAIN;

		public static TechSubMenu index(int i) {
			return i >= TechSubMenu.values().length ? UNKOWN : TechSubMenu.values()[i];
		}
	}

	public static enum SecuritySubMenu {
		UNKOWN, ALARM;

		public static SecuritySubMenu index(int i) {
			return i >= SecuritySubMenu.values().length ? UNKOWN : SecuritySubMenu.values()[i];
		}
	}

	/**
	 * Inner non-static class, so each Menu instance needs an enclosing IndexMenu instance.
	 */
	public class Menu {
		public String name;
		public int type;
		public int parentType;
	}

	/**
	 * Opens the main screen for a type code, with no grant check except for FAMILY. CHAT has no
	 * case, and nor does any code of 9 or more, which index maps to CHAT, so these do nothing.
	 * Visitors get nothing for FAMILY, SECURITY and FACE.
	 */
	public static void generateMenu(Context context,int type) {
		switch (MainMenu.index(type)) {
			case TECH:
				Intent techIntent = new Intent(context, TechInteractionActivity.class);
				context.startActivity(techIntent);
				break;
			case BUY:
				Intent buyIntent = new Intent(context, ShoppingActivity.class);
				context.startActivity(buyIntent);
				break;
			case SPORT:
				Intent sportIntent = new Intent(context, SportMainActivity.class);
				context.startActivity(sportIntent);
				break;
			case FAMILY:
				if (DRApplication.getInstance().isVisitor())
					break;
				// Opens LoveActivity only when the second user object exists and checkLove passes.
				// Otherwise, including when that user is null, the grant dialog is shown.
				if (null != DRApplication.getInstance().getUser_2() && DRApplication.getInstance().getUser_2().checkLove()) {
					Intent loveIntent = new Intent(context, LoveActivity.class);
					context.startActivity(loveIntent);
				} else {
					showGrant(context);
				}
				break;
			case PROPERTY:
				Intent managerIntent = new Intent(context, ManagerActivity.class);
				context.startActivity(managerIntent);
				break;
			case LIFE:
				Intent lifeIntent = new Intent(context, SmartLifeActivity.class);
				context.startActivity(lifeIntent);
				break;
			case SECURITY:
				if (DRApplication.getInstance().isVisitor())
					break;
				Intent securityIntent = new Intent(context, SecurityActivity.class);
				context.startActivity(securityIntent);
				break;
			case FACE:
				if (DRApplication.getInstance().isVisitor())
					break;
				Intent ropeIntent = new Intent(context, FaceListActivity.class);
				context.startActivity(ropeIntent);
				break;
		}
	}

	/**
	 * Opens a sub-screen for a type and a zero-based subType. Where a grant is needed, the subType
	 * is translated to the matching sub-menu ordinal before checkGrant.
	 */
	public static void generateTopMenu(Context context,int type,int subType) {
		switch (MainMenu.index(type)) {
			case TECH:
				if (DRApplication.getInstance().isVisitor())
					break;
				// Any subType other than 0 opens the fountain screen, and neither branch calls
				// checkGrant.
				if (subType == 0) {
					Intent sportIntent = new Intent(context, ApplyBlessActivity.class);
					context.startActivity(sportIntent);
				} else {
					Intent sportIntent = new Intent(context, FountainReservationActivity.class);
					context.startActivity(sportIntent);
				}
				break;
			case BUY:
				Intent buyIntent = new Intent(context, ShoppingActivity.class);
				context.startActivity(buyIntent);
				break;
			case SPORT:
				if (DRApplication.getInstance().isVisitor())
					break;
				if (subType == 0) {
					Intent ropeIntent = new Intent(context, RopeActivity.class);
					// subType 0 becomes SportSubMenu.ROPE.ordinal(), which is 1, because the
					// sub-menu enums reserve 0 for UNKOWN. A subType above 2 opens nothing.
					checkGrant(context, ropeIntent, MainMenu.SPORT.ordinal(), SportSubMenu.ROPE.ordinal());
				} else if (subType == 1) {
					Intent ropeIntent = new Intent(context, RunningActivity.class);
					checkGrant(context, ropeIntent, MainMenu.SPORT.ordinal(), SportSubMenu.RUN.ordinal());
				} else if (subType == 2) {
					Intent ropeIntent = new Intent(context, CircleActivity.class);
					checkGrant(context, ropeIntent, MainMenu.SPORT.ordinal(), SportSubMenu.CIRCLE.ordinal());
				}
				break;
			case FAMILY:
				if (DRApplication.getInstance().isVisitor())
					break;
				Intent loveIntent = new Intent(context, LoveActivity.class);
				context.startActivity(loveIntent);
				break;
			case PROPERTY:
				Intent managerIntent = new Intent(context, ManagerActivity.class);
				// When isVisitor(false) is true, the manager screen opens with no grant check.
				// Otherwise subType 0 checks the service grant, 1 checks the pay grant, and other
				// values do nothing.
				if (DRApplication.getInstance().isVisitor(false)) {
					context.startActivity(managerIntent);
				} else if (subType == 0) {
					checkGrant(context, managerIntent, MainMenu.PROPERTY.ordinal(), PropertySubMenu.SERVICE.ordinal());
				} else if (subType == 1) {
					checkGrant(context, managerIntent, MainMenu.PROPERTY.ordinal(), PropertySubMenu.MONEY.ordinal());
				}
				break;
			case LIFE:
				if (DRApplication.getInstance().isVisitor())
					break;
				if (subType == 0) {
					Intent doorIntent = new Intent(context, DoorActivity.class);
					// Raw type and subType are passed on; checkGrant grants every LIFE request, so
					// subType never blocks these screens.
					checkGrant(context, doorIntent, type, subType);
				} else if (subType == 1) {
					Intent roadIntent = new Intent(context, SmartRoadActivity.class);
					checkGrant(context, roadIntent, type, subType);
				} else if (subType == 2) {
					Intent roadIntent = new Intent(context, SmartParkActivity.class);
					checkGrant(context, roadIntent, type, subType);
				} else if (subType == 3) {
					Intent roadIntent = new Intent(context, SmartClockActivity.class);
					checkGrant(context, roadIntent, type, subType);
				}
				break;
			case SECURITY:
				if (DRApplication.getInstance().isVisitor())
					break;
				Intent securityIntent = new Intent(context, SecurityActivity.class);
				// Checks the alarm grant whatever subType is.
				checkGrant(context, securityIntent, type, SecuritySubMenu.ALARM.ordinal());
				break;
			case FACE:
				if (DRApplication.getInstance().isVisitor())
					break;
				Intent faceIntent = new Intent(context, FaceListActivity.class);
				context.startActivity(faceIntent);
				break;
		}
	}

	/**
	 * subType goes through TechSubMenu.index, so 1 opens the blessing screen and 2 the fountain
	 * screen. 0, or 3 and up, match UNKOWN and open nothing.
	 */
	private static void techGennerator(Context context, int type, int subType) {
		switch (TechSubMenu.index(subType)) {
			case BLESS:
				Intent ropeIntent = new Intent(context, ApplyBlessActivity.class);
				checkGrant(context, ropeIntent, type, subType);
				break;
			case FOUNTAIN:
				Intent runIntent = new Intent(context, FountainReservationActivity.class);
				checkGrant(context, runIntent, type, subType);
				break;
		}
	}

	/**
	 * Only subType 1, 2 and 3 match a case; other values do nothing.
	 */
	private static void sportGennerator(Context context, int type, int subType) {
		switch (SportSubMenu.index(subType)) {
			case ROPE:
				Intent ropeIntent = new Intent(context, RopeActivity.class);
				checkGrant(context, ropeIntent, type, subType);
				break;
			case CIRCLE:
				Intent circleIntent = new Intent(context, RunningActivity.class);
				checkGrant(context, circleIntent, type, subType);
				break;
			case RUN:
				Intent runIntent = new Intent(context, CircleActivity.class);
				checkGrant(context, runIntent, type, subType);
				break;
		}
	}

	/**
	 * CODE and ROCK both open the door history screen; SIGNO and UNKOWN open nothing.
	 */
	private static void lifeGennerator(Context context, int type, int subType) {
		switch (LifeSubMenu.index(subType)) {
			case CODE:
				Intent codeIntent = new Intent(context, com.wellatec.activity.device.model.DoorHistory.class);
				checkGrant(context, codeIntent, type, subType);
				break;
			case ROCK:
				Intent rockIntent = new Intent(context, com.wellatec.activity.device.model.DoorHistory.class);
				checkGrant(context, rockIntent, type, subType);
				break;
			case SIGNO:
				break;
		}
	}

	/**
	 * Fetches the current member asynchronously and decides in the callback, so the activity
	 * starts after this returns. isGranted starts true, so types with no case here (CHAT, BUY,
	 * FAMILY, FACE) and unmatched subTypes are let through. For example, type 3 is SPORT and
	 * subType 2 is RUN, so user.grantTreadmill decides.
	 */
	public static void checkGrant(final Context context, final Intent intent, final int type, final int subType) {
		NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new Callback<BaseObjectType<User>>() {
			@Override
			public void success(BaseObjectType<User> userBaseObjectType, Response response) {
				User user = userBaseObjectType.getObject();
				// A successful response with no user object neither starts the activity nor shows
				// the dialog.
				if (null != user) {
					boolean isGranted = true;
					switch (MainMenu.index(type)) {
						case SPORT:
							if (SportSubMenu.index(subType) == SportSubMenu.ROPE) {
								isGranted = user.grantRope;
							} else if (SportSubMenu.index(subType) == SportSubMenu.RUN) {
								isGranted = user.grantTreadmill;
							} else if (SportSubMenu.index(subType) == SportSubMenu.CIRCLE) {
								isGranted = user.grantBike;
							}
							break;
						case PROPERTY:
							if (PropertySubMenu.index(subType) == PropertySubMenu.SERVICE) {
								isGranted = user.grantLife;
							} else if (PropertySubMenu.index(subType) == PropertySubMenu.MONEY) {
								isGranted = user.grantPay;
							}
							break;
						case TECH:
							// Every TECH sub-type uses blessApply.
							isGranted = user.blessApply;
							break;
						case LIFE:
							isGranted = true;
							break;
						case SECURITY:
							if (SecuritySubMenu.index(subType) == SecuritySubMenu.ALARM) {
								isGranted = user.grantAlarm;
							}
							break;
					}
					if (isGranted) {
						context.startActivity(intent);
					} else {
						showGrant(context);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// On network failure only a toast is shown; the activity is not started.
				Toast.makeText(context, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a new GrantDialog with R.style.dialog on each call and shows it.
	 */
	public static void showGrant(Context context) {
		GrantDialog grantDialog = new GrantDialog(context, R.style.dialog);
		grantDialog.show();
	}
}
