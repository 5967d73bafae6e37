/*
 * Backs a list of CLImageTextListItem rows, each drawn by the inner CLListItemView in one of two
 * layouts fixed for the adapter's life by isImageLeftAligned. When it is set, a row shows the icon
 * with a count badge, a two-line text block and a right-hand title that, for some dashlets,
 * becomes a plus button wired to the listener from setNewClickListener. When it is not set, a row
 * shows a checkbox, the text block and the icon at the right, and ticking the box updates both the
 * item and the shared checked list. getView builds a new row view on first use and rebinds a
 * recycled one through its setters, so the constructor and the setters must apply the same rules.
 * The listener is read only when a row is built or rebound, so setNewClickListener affects only
 * rows drawn after it is called.
 */
package com.zennoza.ui.comp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennoza.Constants;
import com.zennoza.ui.R;
import com.zennoza.ui.comp.CLImageTextListItem;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLLogger;
import com.zennoza.util.CLUIUtil;
import com.zennoza.util.Utilities;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class CLImageTextListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Chosen once in the constructor; it decides which child views a row creates, so a row built
	 * in one mode has no badge or no checkbox for the other.
	 */
	private boolean isImageLeftAligned;
	/**
	 * Items currently ticked, kept in step by CLListItemView.onCheckedChanged, which adds an item
	 * only if no equal item is already present.
	 */
	private List<CLImageTextListItem> checkedItemList;
	/**
	 * Backing rows in display order; a row's position indexes straight into this list.
	 */
	private ArrayList<CLImageTextListItem> clImageTextListItemList;
	/**
	 * Null until setNewClickListener is called; while null, plus buttons get no click handler or
	 * dashlet tag.
	 */
	private View.OnClickListener onClickListener;

	public CLImageTextListAdapter(Context context, boolean isImageLeftAligned) {
		this.context = context;
		this.isImageLeftAligned = isImageLeftAligned;
		this.checkedItemList = new ArrayList<CLImageTextListItem>();
		this.clImageTextListItemList = new ArrayList<CLImageTextListItem>();
	}
	
	public void setNewClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Appends at the end and calls notifyDataSetChanged so the attached list redraws; any
	 * exception is logged rather than thrown.
	 */
	public void addItem(CLImageTextListItem clImageTextListItem) {
		try {
			clImageTextListItemList.add(clImageTextListItem);

			notifyDataSetChanged();
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}

	/**
	 * Removes the first element equal to the argument; if none matches, the list is unchanged but
	 * still told to redraw. A ticked item stays in checkedItemList, and exceptions are logged, not
	 * thrown.
	 */
	public void removeItem(CLImageTextListItem clImageTextListItem) {
		try {
			clImageTextListItemList.remove(clImageTextListItem);

			notifyDataSetChanged();
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		}
	}
	
	/**
	 * Empties only the checked list; each item's own checked flag and any ticked checkbox on
	 * screen are left as they are.
	 */
	public void clearCheckedList() {
		checkedItemList.clear();
	}

	@Override
	public int getCount() {
		return clImageTextListItemList.size();
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so the ids of later rows shift when an earlier item is
		// removed.
		return position;
	}

	@Override
	public CLImageTextListItem getItem(int position) {
		return clImageTextListItemList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CLListItemView clListItemView;

		// A null convertView means no recycled row, so the constructor builds and binds every
		// child view for this item.
		if (convertView == null) {
			clListItemView = new CLListItemView(context, position);
		} else {
			clListItemView = (CLListItemView) convertView;
			// Position is updated first because setChecked below can fire onCheckedChanged, which
			// reads position to find the item to update.
			clListItemView.setPosition(position);
			clListItemView.setImageIcon(clImageTextListItemList.get(position)
					.getImage());
			clListItemView.setMainTitle(clImageTextListItemList.get(position)
					.toString());
			clListItemView.setLeftSubTitle(clImageTextListItemList
					.get(position).getLeftSubTitle());
			clListItemView.setRightSubTitle(clImageTextListItemList
					.get(position));

			// Each mode may call only one of these setters, because the checkbox exists only when
			// the image is not left aligned and the badge only when it is.
			if (isImageLeftAligned == false) {
				clListItemView.setChecked(clImageTextListItemList.get(position)
						.isChecked());
			} else {
				clListItemView.setCount(clImageTextListItemList.get(position)
						.getCount());
			}
		}

		return clListItemView;
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so callers see later tick changes, and
	 * any change they make alters the adapter's state.
	 */
	public List<CLImageTextListItem> getCheckedItemList() {
		return checkedItemList;
	}

	/**
	 * One row; it keeps references to its child views so a recycled row can be rebound, and stores
	 * its position so its own checkbox events reach the right item.
	 */
	public class CLListItemView extends LinearLayout implements
			CompoundButton.OnCheckedChangeListener {
		private ImageView imageIcon;
		private TextView txtMainTitle;
		private TextView txtLeftSubTitle;
		private TextView txtRightSubTitle;
		private CheckBox chkbox;
		private BadgeView badgeView;
		private int position;

		public CLListItemView(Context context, int position) {
			super(context);
			this.position = position;

			// Bound once here; rows reused later are refreshed through the setters instead.
			CLImageTextListItem clDashletListItem = clImageTextListItemList
					.get(position);

			// Build list item object
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					CLUIUtil.toDip(context, 70));
			this.setLayoutParams(layout);

			this.setGravity(Gravity.CENTER_VERTICAL);

			// Create image view to accept image icon
			imageIcon = new ImageView(context);
			imageIcon.setImageResource(clDashletListItem.getImage());

			// Create text view to accept row main name
			txtMainTitle = new TextView(context);
			txtMainTitle.setText(clDashletListItem.toString());
			txtMainTitle.setTypeface(Typeface.DEFAULT_BOLD);

			// Create text view to accept row sub name
			txtLeftSubTitle = new TextView(context);
			txtLeftSubTitle.setText(clDashletListItem.getLeftSubTitle());
			txtLeftSubTitle.setSingleLine();
			txtLeftSubTitle.setSingleLine(true);
			txtLeftSubTitle.setGravity(Gravity.LEFT);

			txtRightSubTitle = new TextView(context);
			txtRightSubTitle.setText(clDashletListItem.getRightSubTitle());
			txtRightSubTitle.setSingleLine();
			txtRightSubTitle.setSingleLine(true);
			txtRightSubTitle.setGravity(Gravity.RIGHT);
			
			// Dashlet id decides how the right title behaves
			final int iDashletId = clDashletListItem.getDashlet().getId();

			// Left-aligned mode: icon, then a weighted text column, then a fixed-height right box
			// holding the right title, with a badge over the icon.
			if (isImageLeftAligned) {
				LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				imageLayoutParam.leftMargin = 5;
				imageLayoutParam.rightMargin = 5;

				imageIcon.setLayoutParams(imageLayoutParam);

				LinearLayout.LayoutParams mainTxtParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtMainTitle.setLayoutParams(mainTxtParam);

				// Same 70 dip height as the row, and with centred gravity below, so the right
				// title sits in the vertical middle of the row.
				LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,  CLUIUtil.toDip(context, 70));
				rightLayoutParam.rightMargin = 5;
				rightLayoutParam.leftMargin = 5;
				
				final LinearLayout rightLayout = new LinearLayout(context);
				rightLayout.setLayoutParams(rightLayoutParam);
				rightLayout.addView(txtRightSubTitle);
				rightLayout.setGravity(Gravity.CENTER);

				LinearLayout.LayoutParams rightTxtParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
				imageLayoutParam.leftMargin = 5;
				imageLayoutParam.rightMargin = 5;
				
				txtRightSubTitle.setLayoutParams(rightTxtParam);

				// Only Trans and Master dashlets may turn the right title into a plus button;
				// every other dashlet keeps it as plain text tagged with the row position.
				if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
					
					// Misc stays 0 for Master dashlets; it is read only for Trans, whose dashlet
					// is cast to CLTransDashletHld.
					short iMisc = 0;
					
					if (iDashletId == Constants.Dashlet_Trans) {
						iMisc = ((CLTransDashletHld) clDashletListItem.getDashlet()).getMisc();
					}
					
					// The plus button is shown for every Master dashlet and for a Trans dashlet
					// where Utilities.checkBit(iMisc, 1) is false; a Trans dashlet where it is
					// true gets an empty title instead.
					if ((iDashletId == Constants.Dashlet_Trans && !Utilities.checkBit(iMisc, (byte) 1)) ||
						iDashletId == Constants.Dashlet_Master){
						txtRightSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
						txtRightSubTitle.setPadding(21, 3, 21, 3);
						
						txtRightSubTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus, 0, 0, 0);
						
						// Do we have to set on click listener
						if (onClickListener != null) {
							// Both the box and the text carry the dashlet as tag, so the shared
							// listener can tell which dashlet was tapped whichever view takes the
							// click.
							rightLayout.setOnClickListener(onClickListener);
							rightLayout.setTag(clDashletListItem.getDashlet());
							rightLayout.setDuplicateParentStateEnabled(true);
							
							txtRightSubTitle.setOnClickListener(onClickListener);
							txtRightSubTitle.setTag(clDashletListItem.getDashlet());
							txtRightSubTitle.setDuplicateParentStateEnabled(true);
						}
					}
					else {
						txtRightSubTitle.setText("");
						
						// A row without the plus button carries its position as tag rather than a
						// dashlet, as other dashlets do below.
						rightLayout.setTag(position);
						txtRightSubTitle.setTag(position);
					}
				}
				// For other dashlets all views use position as its tag
				else {
					rightLayout.setTag(position);
					txtRightSubTitle.setTag(position);
				}
	
				LinearLayout lnrTxt = new LinearLayout(context);
				lnrTxt.setOrientation(LinearLayout.VERTICAL);

				lnrTxt.addView(txtMainTitle);
				lnrTxt.addView(txtLeftSubTitle);

				// Weight 1 lets the text column take the width left between the icon and the right
				// box.
				LinearLayout.LayoutParams lnrTxtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				lnrTxtParam.leftMargin = 5;
				lnrTxtParam.rightMargin = 5;

				lnrTxt.setLayoutParams(lnrTxtParam);

				this.addView(imageIcon);
				this.addView(lnrTxt);
				this.addView(rightLayout);

				badgeView = new BadgeView(context, imageIcon);
				badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				badgeView.setTextColor(Color.WHITE);
				badgeView.setBadgeMargin(1, 1);
				// The badge sits at the top right of the icon and shows the count; it is visible
				// only above zero, so a count of 3 shows "3" and a count of 0 hides it.
				badgeView.setText(String.valueOf(clDashletListItem.getCount()));

				if (clDashletListItem.getCount() > 0)
					badgeView.show();
				else
					badgeView.hide();
			} else {
				// Checkbox mode never shows a right title for Trans or Master dashlets.
				if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
					txtRightSubTitle.setText("");
				}				

				LinearLayout.LayoutParams topTxtParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtMainTitle.setLayoutParams(topTxtParam);

				RelativeLayout.LayoutParams bottomTxtParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				bottomTxtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				txtLeftSubTitle.setLayoutParams(bottomTxtParam);

				RelativeLayout.LayoutParams bottomRightTxtParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				bottomRightTxtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				txtRightSubTitle.setLayoutParams(bottomRightTxtParam);

				RelativeLayout bottomTxtLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams bottomTxtLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				bottomTxtLayout.setLayoutParams(bottomTxtLayoutParam);

				bottomTxtLayout.addView(txtLeftSubTitle);
				bottomTxtLayout.addView(txtRightSubTitle);

				LinearLayout lnrTxt = new LinearLayout(context);
				lnrTxt.setOrientation(LinearLayout.VERTICAL);

				lnrTxt.addView(txtMainTitle);
				lnrTxt.addView(bottomTxtLayout);

				// The text column gets a fixed width of the screen width minus
				// CLUIUtil.toDip(context, 90), leaving that room for the checkbox and the icon;
				// for example, a 720 pixel screen with toDip returning 135 gives 585.
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();

				// The short cast keeps 16 bits, so the width stays correct only while it is below
				// 32768.
				int iScreenWidth = (short) display.getWidth();
				short iLeftLayoutWidth = (short) (iScreenWidth - CLUIUtil.toDip(context, 90));

				lnrTxt.setLayoutParams(new ViewGroup.LayoutParams(
						iLeftLayoutWidth, LayoutParams.WRAP_CONTENT));

				// A FILL_PARENT width lets the icon take whatever width remains after the checkbox
				// and the fixed text column.
				LinearLayout.LayoutParams imageLayoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				imageLayoutParam.leftMargin = 5;
				imageLayoutParam.rightMargin = 5;

				imageIcon.setLayoutParams(imageLayoutParam);
				imageIcon.setPadding(3, 0, 0, 0);
				txtMainTitle.setPadding(5, 0, 3, 0);
				txtLeftSubTitle.setPadding(5, 0, 3, 0);

				chkbox = new CheckBox(context);
				// The listener is attached before setChecked. The first setChecked call can
				// therefore run onCheckedChanged for an item that is already checked; it is listed
				// once all the same.
				chkbox.setOnCheckedChangeListener(this);
				// Not focusable, so the list row itself can still take focus and item clicks.
				chkbox.setFocusable(false);

				chkbox.setChecked(clDashletListItem.isChecked());

				this.addView(chkbox);
				this.addView(lnrTxt);
				this.addView(imageIcon);
			}
		}
		
		/**
		 * Called on rebind so that checkbox events update the newly bound item, not the one the
		 * view was built for.
		 */
		public void setPosition(int position) {
			this.position = position;
		}

		public void setImageIcon(int imageIconId) {
			imageIcon.setImageResource(imageIconId);
		}

		/**
		 * Usable only in left-aligned mode, where badgeView is created; the same show-above-zero
		 * rule as the constructor applies.
		 */
		public void setCount(int iCount) {
			badgeView.setText(String.valueOf(iCount));

			if (iCount > 0)
				badgeView.show();
			else
				badgeView.hide();
		}

		public void setMainTitle(String sTitle) {
			txtMainTitle.setText(sTitle);
		}
		
		public void setLeftSubTitle(String sLeftSubTitle) {
			txtLeftSubTitle.setText(sLeftSubTitle);
		}
		
		/**
		 * Sets the new text, then redoes the constructor's plus-or-plain choice, since a recycled
		 * row may still carry another item's styling and tags.
		 */
		public void setRightSubTitle(CLImageTextListItem clDashletListItem) {
			txtRightSubTitle.setText(clDashletListItem.getRightSubTitle());

			int iDashletId = clDashletListItem.getDashlet().getId();
			
			if (isImageLeftAligned){
				// The constructor placed the right title inside the right box, so its parent is
				// that box.
				LinearLayout rightLayout = (LinearLayout) txtRightSubTitle.getParent();

				short iMisc = 0;
				
				if (iDashletId == Constants.Dashlet_Trans) {
					iMisc = ((CLTransDashletHld) clDashletListItem.getDashlet()).getMisc();
				}
				
				if ((iDashletId == Constants.Dashlet_Trans && !Utilities.checkBit(iMisc, (byte) 1)) ||
					iDashletId == Constants.Dashlet_Master){
					txtRightSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					txtRightSubTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plus, 0, 0, 0);
					txtRightSubTitle.setPadding(21, 3, 21, 3);

					// Do we have to set on click listener
					if (onClickListener != null) {
						rightLayout.setOnClickListener(onClickListener);
						rightLayout.setTag(clDashletListItem.getDashlet());
						rightLayout.setDuplicateParentStateEnabled(true);
							
						txtRightSubTitle.setOnClickListener(onClickListener);
						txtRightSubTitle.setTag(clDashletListItem.getDashlet());
						txtRightSubTitle.setDuplicateParentStateEnabled(true);
					}
				}
				else {
					// Resets each style the plus branch may have applied, taking the text colours
					// from the left subtitle as defaults.
					final ColorStateList defColors = txtLeftSubTitle.getTextColors();
					txtRightSubTitle.setTextColor(defColors);
					txtRightSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					txtRightSubTitle.setBackgroundDrawable(null);
					txtRightSubTitle.setTypeface(Typeface.DEFAULT);
					txtRightSubTitle.setPadding(0, 0, 0, 0);
					
					rightLayout.setTag(position);
					txtRightSubTitle.setTag(position);
					
					// Remove the plus drawable
					txtRightSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					
					// Among Trans and Master ids, only a Trans dashlet where checkBit is true
					// reaches here, and it gets an empty title, as in the constructor.
					if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
						txtRightSubTitle.setText("");
					}
				}
			}
			else {
				if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
					txtRightSubTitle.setText("");
				}
			}
		}
		
		/**
		 * Usable only in checkbox mode; if the value differs from the box's state, CompoundButton
		 * runs onCheckedChanged for the current position.
		 */
		public void setChecked(boolean isChecked) {
			chkbox.setChecked(isChecked);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			// Repeated true events for the same item, for example after rebinding, list it once.
			if (isChecked) {
				// Writes the state onto the item so a later rebind restores the tick, then adds
				// the item unless an equal one is already listed.
				clImageTextListItemList.get(position).setChecked(isChecked);
				if (!checkedItemList.contains(clImageTextListItemList.get(position))) {
					checkedItemList.add(clImageTextListItemList.get(position));
				}
			} else {
				// Unticking removes the first equal entry; the list is unchanged if the item was
				// not there.
				clImageTextListItemList.get(position).setChecked(isChecked);
				checkedItemList.remove(clImageTextListItemList.get(position));
			}

		}
	}
}
