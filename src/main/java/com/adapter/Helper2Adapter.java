/*
 * Feeds a mixed list from one contentList of plain Objects, where each entry's runtime type
 * decides how its listitem_helper2 row looks. PullMsg2VO messages from PullVO.msgList render as
 * time, text and an optional picture. An ArrayList<OrderVO> added by addYuzhenData renders as one
 * row of tappable orders. Any other object, such as the strings from addCommentData, renders as
 * command text. setData rebuilds the list from scratch, while the add methods append and refresh;
 * tapping an order opens YuZhenActivity with its "oid".
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.main.YuZhenActivity;
import com.calneno.huatuoyouyue.R;
import com.utils.CommonUtil;
import com.utils.syncloadbmp.ImageLoader;
import com.vo.OrderVO;
import com.vo.PullMsg2VO;
import com.vo.PullVO;

import java.util.ArrayList;

public class Helper2Adapter extends BaseAdapter {
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Holds the PullVO batches last given to setData; addPullData does not add to it.
     */
    public ArrayList<PullVO> dataList;
    /**
     * Row source for getCount, getItem and getView; an element's type depends only on which method
     * put it there.
     */
    private ArrayList<Object> contentList;
    private DisplayMetrics metrics;

    public Helper2Adapter(Context context) {
        mContext = context;
        mImageLoader = new ImageLoader(context);
        metrics = CommonUtil.getDisplayMetricsByContext(context);
        contentList = new ArrayList<Object>();
    }

    /**
     * Flattens each batch's msgList, in order, into a new contentList. Unlike the add methods, it
     * does not call notifyDataSetChanged itself.
     */
    public void setData(ArrayList<PullVO> data) {
        contentList = new ArrayList<Object>();
        for (int i = 0, len = data.size(); i < len; i++) {
            PullVO pullVo = data.get(i);
            contentList.addAll(pullVo.msgList);
        }
        dataList = data;
    }

    public void addPullData(PullVO data) {
        contentList.addAll(data.msgList);
        notifyDataSetChanged();
    }

    public void addYuzhenData(ArrayList<OrderVO> data) {
        // The whole list becomes a single row, not one row per order.
        contentList.add(data);
        notifyDataSetChanged();
    }

    public void addCommentData(String data) {
        contentList.add(data);
        notifyDataSetChanged();
    }

    public int getCount() {
        return contentList.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end give null, and getView then returns the view unfilled.
        return (position >= contentList.size()) ? null : contentList
                .get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_helper2, null);
        }
        Object obj = getItem(position);
        if (obj != null) {
            LinearLayout yuzhenContainer = (LinearLayout) convertView
                    .findViewById(R.id.listitemHelperYuzhenContainer);
            RelativeLayout pullContainer = (RelativeLayout) convertView
                    .findViewById(R.id.help2ItemPullContainer);
            RelativeLayout commandContainer = (RelativeLayout) convertView
                    .findViewById(R.id.helper2CommandContainer);
            // Cleared on every bind because a recycled view may still carry order rows from an
            // earlier item; without this they would pile up.
            yuzhenContainer.removeAllViews();
            // Exactly one of the three containers is left visible, chosen by the entry's type. All
            // three are set each time because the view may be reused from a row of another type.
            if (obj instanceof PullMsg2VO) {
                pullContainer.setVisibility(View.VISIBLE);
                yuzhenContainer.setVisibility(View.GONE);
                commandContainer.setVisibility(View.GONE);

                PullMsg2VO msg2Vo = (PullMsg2VO) obj;
                TextView txt = (TextView) convertView
                        .findViewById(R.id.listitemHelper2TimeTxt);
                txt.setText(CommonUtil.getTimePastDescribe2(msg2Vo.time));
                txt = (TextView) convertView
                        .findViewById(R.id.listitemHelper2TimeTxt2);
                txt.setText(CommonUtil.getTimePastDescribe2(msg2Vo.time));
                txt = (TextView) convertView
                        .findViewById(R.id.listitemHelper2Content);
                txt.setText(msg2Vo.content);
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.listitemHelper2Img);
                // An empty picUrl skips loading and clears the image's background resource
                // instead.
                if (msg2Vo.picUrl.length() > 0) {
                    mImageLoader.DisplayImage(msg2Vo.picUrl, img, false);
                } else {
                    img.setBackgroundResource(0);
                }
            } else if (obj instanceof ArrayList) {
                yuzhenContainer.setVisibility(View.VISIBLE);
                pullContainer.setVisibility(View.GONE);
                commandContainer.setVisibility(View.GONE);

                ArrayList<OrderVO> orderList = (ArrayList<OrderVO>) obj;
                createOrders(yuzhenContainer, orderList);
            } else {
                //命令
                String command = obj.toString();

                yuzhenContainer.setVisibility(View.GONE);
                pullContainer.setVisibility(View.GONE);
                commandContainer.setVisibility(View.VISIBLE);

                TextView txt = (TextView) convertView.findViewById(R.id.helper2Command);
                txt.setText(command);
            }
        }
        return convertView;
    }

    /**
     * Points only at the order list of the most recent createOrders call.
     */
    ArrayList<OrderVO> orderList;

    /**
     * Inflates one listitem_yuzhen view per order into container and stores the loop index as the
     * view id. Each view gets a click handler that looks its order up again by that id.
     */
    private void createOrders(LinearLayout container,
                              ArrayList<OrderVO> orderList) {
        this.orderList = orderList;
        for (int i = 0, len = orderList.size(); i < len; i++) {
            OrderVO order = orderList.get(i);
            View orderItem = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_yuzhen, null);
            orderItem.setId(i);
            container.addView(orderItem);

            // Read after addView: the view was inflated without a parent, and it gets LinearLayout
            // params only when added to the container, so the cast depends on this order.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) orderItem.getLayoutParams();
            // Height is 60 times the truncated density: density 2.75 truncates to 2, giving 120
            // px.
            lp.height = 60 * ((int) metrics.density);
            orderItem.setLayoutParams(lp);

            TextView txt = (TextView) orderItem
                    .findViewById(R.id.yuzhenReserveTime);
            txt.setText(String.format("预约时间:%1$s  %2$s", order.date,
                    order.getFormatTime()));
            txt = (TextView) orderItem.findViewById(R.id.yuzhenReserveDoc);
            txt.setText(String.format("预约医生:%1$s %2$s %3$s", order.dname,
                    order.sname, "福州瑞莱春堂"));
            View border = (View) orderItem.findViewById(R.id.yuzhenBorder);
            // The divider is hidden only below the last order.
            if (i == len - 1) {
                border.setVisibility(View.GONE);
            } else {
                border.setVisibility(View.VISIBLE);
            }

            orderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id set from the loop index is the order's position in its list.
                    int id = v.getId();
                    // use the list this row was built from; the field is replaced by later rows
                    OrderVO order = orderList.get(id);

                    Intent intent = new Intent(mContext, YuZhenActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("oid", order.oid);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
