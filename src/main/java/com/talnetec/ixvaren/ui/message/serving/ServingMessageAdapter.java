/*
 * Binds a list of ServingMessage rows to nine row layouts. Messages of type 1 appear on the left
 * or as centered cards, and all other messages appear on the right. getItemViewType picks a
 * category from the message's transaction card, first card, attached files and pictures. getView
 * inflates that category's layout once per recycled view and caches its views in a ViewHolder,
 * then fills the shared parts (time, text, avatar, name, send status) before calling the
 * category-specific filler. Click listeners read the model objects that the fillers store as view
 * tags. Opening an unread article card marks it read both locally and on the server.
 */
package com.talnetec.ixvaren.ui.message.serving;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.ServingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.ServingMessage;
import com.talnetec.ixvaren.model.ServingMessageCard;
import com.talnetec.ixvaren.model.ServingMessageMaterial;
import com.talnetec.ixvaren.model.ServingMessageTransactionCard;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows are ServingMessage objects held in the inherited baseModelList; each
 * row's category decides both its layout and which filler runs.
 */
public class ServingMessageAdapter extends ZYAdapter {

    //right

    /**
     * show common message.
     */
    private static final int TYPE_RIGHT_COMMON = 0;
    /**
     * show common message and some images.
     */
    private static final int TYPE_RIGHT_IMAGE = 1;

    //left

    /**
     * Show common message.
     */
    private static final int TYPE_LEFT_COMMON = 2;
    /**
     * Left-side and centered card categories; together with the right-side ones, the values 0 to 8
     * are distinct and contiguous, which getViewTypeCount relies on.
     */
    private static final int TYPE_LEFT_IMAGE = 3;
    private static final int TYPE_LEFT_FILE = 4;
    private static final int TYPE_MIDDLE_TRANSACTION_CARD = 5;
    private static final int TYPE_MIDDLE_MATERIAL_MUTIPLE = 8;
    private static final int TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY = 7;
    private static final int TYPE_MIDDLE_MATERIAL_SINGLE = 6;

    /**
     * These pixel sizes are computed once in the constructor from the screen width and dimension
     * resources.
     */
    private int contentStartOrEndMargin;
    private int maxContentWidth;
    /**
     * Both LayoutParams instances are shared by every attached image view in all rows; the first
     * image has no left margin, and later images get the image gap as their left margin.
     */
    private LinearLayout.LayoutParams firstAttachImageLp;
    private LinearLayout.LayoutParams commonAttachImageLp;

    /**
     * Supplies the logo and name shown in every row; it is set through setServing.
     */
    private Serving serving;

    /**
     * Reads the message from tag1, which setBaseView sets; only messages whose type is 0 open the
     * maker's user info, so tapping the avatar on a type 1 row does nothing.
     */
    private View.OnClickListener avatarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServingMessage msg = (ServingMessage) v.getTag(R.integer.tag1);
            if (msg.getType() == 0) {
                CommonOperation.showUserInfo(context, msg.getMaker());
            }
        }
    };

    /**
     * Resends the message stored as the plain tag of the failure icon; does nothing when the
     * adapter's context is not a ServingMessageActivity1.
     */
    private View.OnClickListener sendNgIconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (context instanceof ServingMessageActivity1) {
                ServingMessage msg = (ServingMessage) v.getTag();
                ((ServingMessageActivity1) context).resend(msg);
            }
        }
    };

    /**
     * The tag is the message's first AttachFile, set by fillItemTypeFileCard.
     */
    private View.OnClickListener attachFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttachFile file = (AttachFile) v.getTag();
            CommonOperation.openAttachFile(context, file);
        }
    };

    /**
     * Starts the image browser at the tapped picture: tag1 holds its index and tag2 the message's
     * picture list, both set in fillItemTypeImage; the list is cast to ArrayList, so the model
     * must hold that list type.
     */
    private View.OnClickListener attachPicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            intent.putExtra("index", (Integer) v.getTag(R.integer.tag1));
            intent.putExtra("pics",
                    (ArrayList<AttachPic>) v.getTag(R.integer.tag2));
            context.startActivity(intent);
        }
    };
    /**
     * Opens the transaction card's relevancy link with the card title as the page title; this
     * listener is only attached when relevancy is non-empty.
     */
    private View.OnClickListener onClickShowDetail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServingMessageTransactionCard card = (ServingMessageTransactionCard) v.getTag();
            SCWebUtil.openWeb(context, card.getRelevancy(), card.getTitle());
        }
    };
    /**
     * Shared by all material card parts: tag1 is the message and tag2 is the specific material
     * that was tapped.
     */
    private View.OnClickListener onClickReadAllArticle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServingMessage msg = (ServingMessage) v.getTag(R.integer.tag1);
            ServingMessageMaterial material = (ServingMessageMaterial) v.getTag(R.integer.tag2);
            String url = material.getTargetUrl();
            // With no target URL, falls back to the material page formed by appending the material
            // id to the configured base URL; for example, id 42 appends 42.
            if (StringUtil.isEmpty(url)) {
                url = AppConfig.SERVING_MATERIAL_URL + material.getId();
            }

            SCWebUtil.openWeb(context, url, null);

            // Read state is kept per message rather than per material, so the first tap on any
            // article of a multiple card marks the whole card read. The local flag is set and the
            // list redrawn before the server call, so the unread marker disappears at once; later
            // taps skip the server call.
            if (!msg.isReadState()) {
                msg.setReadState(true);
                ServingMessageAdapter.this.notifyDataSetChanged();
                updateReadState("" + msg.getId());
            }
        }
    };

    public ServingMessageAdapter(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
        int windowWidth = App.getScreenWidth();
        contentStartOrEndMargin = context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_content_start_or_end_margin);
        int imageToImageDistance = context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_attach_image_horizontal_margin);
        // Width left for message content after subtracting the content margin, the avatar start
        // margin, the avatar size and the avatar-to-content margin.
        maxContentWidth = windowWidth
                - contentStartOrEndMargin
                - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_start_margin)
                - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_size)
                - context.getResources().getDimensionPixelSize(
                R.dimen.pl_item_avatar_content_margin);
        // Three images and two gaps fill one row. With maxContentWidth 600 and a gap of 10,
        // imageWidth is (600 - 20) / 3 = 193 after integer division, and 193 + 10 + 193 + 10 + 193
        // = 599 fits.
        int imageWidth = (maxContentWidth - 2 * imageToImageDistance) / 3;
        firstAttachImageLp = new LinearLayout.LayoutParams(imageWidth,
                imageWidth);
        commonAttachImageLp = new LinearLayout.LayoutParams(imageWidth,
                imageWidth);
        // Only images after the first get the left gap, so a row of images starts flush with the
        // content edge.
        commonAttachImageLp.setMargins(imageToImageDistance, 0, 0, 0);
    }

    @Override
    public int getItemViewType(int position) {
        ServingMessage msg = (ServingMessage) baseModelList.get(position);

        // 左边的：普通消息、图片、文件、卡片
        if (msg.getType() == 1) {

            // A transaction card takes priority over cards and attachments.
            if (msg.getServingMessageTransactionCard() != null) {
                return TYPE_MIDDLE_TRANSACTION_CARD;
            }

            List<ServingMessageCard> cards = msg.getCards();
            // Only the first card decides. msgType 1 means plain left text, and msgType 5 maps
            // materialType 1, 3 and 2 to the single, text-only and multiple material cards. Any
            // other msgType or materialType falls through to the attachment checks below.
            if (cards != null && cards.size() != 0) {
                ServingMessageCard servingMessageCard = cards.get(0);
                int msgType = servingMessageCard.getMsgType();
                if (msgType == 1) {
                    return TYPE_LEFT_COMMON;
                } else if (msgType == 5) {
                    int materialType = cards.get(0).getMaterialType();
                    if (materialType == 1) {
                        return TYPE_MIDDLE_MATERIAL_SINGLE;
                    } else if (materialType == 3) {
                        return TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY;
                    } else if (materialType == 2) {
                        return TYPE_MIDDLE_MATERIAL_MUTIPLE;
                    }
                }
            }


            // Files win over pictures: a type 1 message with both is shown as a file card for its
            // first file.
            if (msg.getAttachFiles() != null && msg.getAttachFiles().size() > 0) {
                return TYPE_LEFT_FILE;
            }
            if (msg.getAttachPics() != null && msg.getAttachPics().size() > 0) {
                return TYPE_LEFT_IMAGE;
            }
            return TYPE_LEFT_COMMON;
        } else {// 右边的：普通消息、图片
            // Messages whose type is not 1, including 0, go to the right side and can only be
            // plain text or images.
            if (msg.getAttachPics() != null && msg.getAttachPics().size() > 0) {
                return TYPE_RIGHT_IMAGE;
            }
            return TYPE_RIGHT_COMMON;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemCategory = getItemViewType(position);

        ViewHolder holder = null;
        // A recycled convertView here always has the same category, because the list reuses views
        // by getItemViewType within getViewTypeCount, so its cached holder matches the layout.
        if (convertView == null) {
            int layoutId = 0;

            switch (itemCategory) {
                case TYPE_RIGHT_COMMON:
                    layoutId = R.layout.pl_item_right_common;
                    break;
                case TYPE_RIGHT_IMAGE:
                    layoutId = R.layout.pl_item_right_image;
                    break;
                case TYPE_LEFT_COMMON:
                    layoutId = R.layout.pl_item_left_common;
                    break;
                case TYPE_LEFT_IMAGE:
                    layoutId = R.layout.pl_item_left_image;
                    break;
                case TYPE_LEFT_FILE:
                    layoutId = R.layout.pl_item_left_card_file;
                    break;
                case TYPE_MIDDLE_TRANSACTION_CARD:
                    layoutId = R.layout.pl_item_middle_transaction_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_SINGLE:
                    layoutId = R.layout.pl_item_middle_material_single_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY:
                    layoutId = R.layout.pl_item_middle_material_single_text_only_card;
                    break;
                case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                    layoutId = R.layout.pl_item_middle_material_mutiple_card;
                    break;
            }
            convertView = View.inflate(context, layoutId, null);
            holder = new ViewHolder(convertView);
            // The holder is stored under a resource-id key, so plain tags set elsewhere on the
            // root view do not overwrite it.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        ServingMessage msg = (ServingMessage) baseModelList.get(position);

        // Shared parts are filled first for every category; the right and left common categories
        // need nothing more.
        setTimeView(holder, position);

        setBaseView(holder, msg);

        switch (itemCategory) {
            case TYPE_RIGHT_COMMON:
                break;
            case TYPE_RIGHT_IMAGE:
                fillItemTypeImage(holder, msg);
                break;
            case TYPE_LEFT_COMMON:
                break;
            case TYPE_LEFT_IMAGE:
                fillItemTypeImage(holder, msg);
                break;
            case TYPE_LEFT_FILE:
                fillItemTypeFileCard(holder, msg);
                break;
            case TYPE_MIDDLE_TRANSACTION_CARD:
                fillItemTypeTransactionCard(holder, msg);
                break;
            case TYPE_MIDDLE_MATERIAL_SINGLE:
                fillItemTypeMaterialSingleCard(holder, msg);
                break;
            case TYPE_MIDDLE_MATERIAL_SINGLE_TEXT_ONLY:
                fillItemTypeMaterialSingleTextOnlyCard(holder, msg);
                break;
            case TYPE_MIDDLE_MATERIAL_MUTIPLE:
                fillItemTypeMaterialMultipleCard(holder, msg);
                break;
        }

        return convertView;
    }

    /**
     * The first row compares against 0, so it shows its time whenever its makeDate is at least
     * 100; every other row compares with the previous row's makeDate in the same units.
     */
    private void setTimeView(ViewHolder holder, int position) {
        long lastTime = 0;
        if ((position - 1) >= 0) {
            lastTime = ((ServingMessage) baseModelList.get(position - 1)).getMakeDate();
        }
        ServingMessage msg = (ServingMessage) baseModelList.get(position);
        // 与上一条消息间隔足够大时才显示时间
        if ((msg.getMakeDate() - lastTime) >= 100) {
            // For example, a previous makeDate of 1000 and a current one of 1050 differ by 50, so
            // the time is hidden; a current value of 1100 differs by 100 and shows it. The text is
            // set even when the view is hidden.
            holder.tvTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }
        holder.tvTime.setText(DatetimeUtil.convertDateTime(msg.getMakeDate()));
    }

    /**
     * Each check tolerates layouts that lack the view, since ViewHolder leaves views missing from
     * a layout as null.
     */
    private void setBaseView(ViewHolder holder, ServingMessage msg) {
        // content is a TextView only in the text layouts; in the multiple material card it is the
        // LinearLayout that holds the material rows.
        if (holder.content != null && holder.content instanceof TextView) {
            WeiboContentUtil.setMessageContent(msg.getContent(), (TextView) holder.content);
        }

        // The avatar and name come from the Serving for every row, so serving must be set before
        // any row containing either view is bound.
        if (holder.ivAvatar != null) {
            LoadImageUtil.loadImage(context, serving.getLogo(),
                    R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
            holder.ivAvatar.setTag(R.integer.tag1, msg);
            holder.ivAvatar.setOnClickListener(avatarOnClick);
        }

        if (holder.tvName != null) {
            holder.tvName.setText(serving.getName());
        }

        if (holder.statusView != null) {
            int sendStatus = msg.getSendStatus();
            // Send status 0 hides the status area, 2 shows the progress bar, and 1 shows the
            // failure icon, whose click resends the message tagged on it.
            if (sendStatus == 0) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                if (sendStatus == 2) {
                    holder.pbSending.setVisibility(View.VISIBLE);
                    holder.ivSendNg.setVisibility(View.GONE);
                } else if (sendStatus == 1) {
                    holder.pbSending.setVisibility(View.GONE);
                    holder.ivSendNg.setVisibility(View.VISIBLE);
                    holder.ivSendNg.setTag(msg);
                    holder.ivSendNg.setOnClickListener(sendNgIconClick);
                }

            }
            // The icon is tagged with the current message for every status, replacing the message
            // left from an earlier binding of this recycled view.
            holder.ivSendNg.setTag(msg);
        }
    }

    /**
     * Shows the first material of the first card with its cover, title and summary; an empty
     * summary hides its view, so a summary left from a recycled row does not stay visible.
     */
    private void fillItemTypeMaterialSingleCard(ViewHolder holder, ServingMessage msg) {
        List<ServingMessageCard> cards = msg.getCards();
        ServingMessageCard card = cards.get(0);
        ServingMessageMaterial material = card.getMaterials().get(0);
        LoadImageUtil.loadImage(context, material.getCoverUrl(),
                R.drawable.sm_card_hightlight_default_image, R.drawable.sm_card_hightlight_default_image, holder.ivMaterialSingleHighlight);
        holder.tvMaterialSingleHighlight.setText(material.getTitle());
        if (StringUtil.isEmpty(material.getSummary())) {
            holder.tvMaterialSingleSummary.setVisibility(View.GONE);
        } else {
            holder.tvMaterialSingleSummary.setVisibility(View.VISIBLE);
            holder.tvMaterialSingleSummary.setText(material.getSummary());
        }
        // The unread marker stays visible until onClickReadAllArticle sets the message's read
        // state.
        holder.ivReadState.setVisibility(msg.isReadState() ? View.GONE : View.VISIBLE);

        holder.llCardMaterialSingle.setTag(R.integer.tag1, msg);
        holder.llCardMaterialSingle.setTag(R.integer.tag2, material);
        holder.llCardMaterialSingle.setOnClickListener(onClickReadAllArticle);
    }

    /**
     * Shows the title and summary of the first material of the first card; the summary is set as
     * it is, without being hidden when empty.
     */
    private void fillItemTypeMaterialSingleTextOnlyCard(ViewHolder holder, ServingMessage msg) {
        List<ServingMessageCard> cards = msg.getCards();
        ServingMessageCard card = cards.get(0);
        ServingMessageMaterial material = card.getMaterials().get(0);
        holder.tvCardMaterialSingleTextOnlyHighlight.setText(material.getTitle());
        holder.tvCardMaterialSingleTextOnlySummary.setText(material.getSummary());
        holder.llCardMaterialSingleTextOnly.setTag(R.integer.tag1, msg);
        holder.llCardMaterialSingleTextOnly.setTag(R.integer.tag2, material);
        holder.llCardMaterialSingleTextOnly.setOnClickListener(onClickReadAllArticle);
        holder.ivReadState.setVisibility(msg.isReadState() ? View.GONE : View.VISIBLE);
    }

    /**
     * The first material fills the header, and each further material becomes an inflated child row
     * appended to content.
     */
    private void fillItemTypeMaterialMultipleCard(ViewHolder holder, ServingMessage msg) {
        List<ServingMessageCard> cards = msg.getCards();
        ServingMessageCard card = cards.get(0);
        List<ServingMessageMaterial> materials = card.getMaterials();

        ServingMessageMaterial headerMaterial = materials.get(0);
        LoadImageUtil.loadImage(context, headerMaterial.getCoverUrl(),
                R.drawable.sm_card_hightlight_default_image, R.drawable.sm_card_hightlight_default_image,
                holder.ivMaterialMutipleHighlight);
        holder.tvMaterialMutipleHighlight.setText(headerMaterial.getTitle());
        holder.flCardMaterialMutipleHeader.setTag(R.integer.tag1, msg);
        holder.flCardMaterialMutipleHeader.setTag(R.integer.tag2, headerMaterial);
        holder.flCardMaterialMutipleHeader.setOnClickListener(onClickReadAllArticle);

        // childMaterials is the same list as materials, read again from the first card.
        List<ServingMessageMaterial> childMaterials = ((ServingMessageCard) msg.getCards().get(0)).getMaterials();
        int childCount = ((LinearLayout) holder.content).getChildCount();
        // Recycled views still hold the child rows of the previous message, so every child after
        // index 0, the header, is removed first. For example, a view that showed 4 materials has 4
        // children, and removeViews(1, 3) leaves only the header.
        if (childCount >= 2) {
            ((LinearLayout) holder.content).removeViews(1, ((LinearLayout) holder.content).getChildCount() - 1);
        }
        for (int i = 1; i < childMaterials.size(); i++) {
            ServingMessageMaterial childMaterial = childMaterials.get(i);
            ViewGroup childView = (ViewGroup) View.inflate(context, R.layout.item_sm_material_mutiple_child, null);
            // Each child row is 65.5 dp high, converted to pixels for the current display.
            childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 65.5f)));
            TextView tvTitle = (TextView) childView.findViewById(R.id.tv_card_material_mutiple_child_title);
            tvTitle.setText(childMaterial.getTitle());
            ImageView image = (ImageView) childView.findViewById(R.id.iv_card_material_mutiple_child_cover);
            LoadImageUtil.loadImage(context, childMaterial.getCoverUrl(), R.drawable.sm_card_normal_default_image, R.drawable.sm_card_normal_default_image, image);
            LinearLayout ll = (LinearLayout) childView.findViewById(R.id.ll_card_material_mutiple_child);
            ll.setTag(R.integer.tag1, msg);
            ll.setTag(R.integer.tag2, childMaterial);
            // Child rows share onClickReadAllArticle, and each carries its own material in tag2.
            ll.setOnClickListener(onClickReadAllArticle);
            ((LinearLayout) holder.content).addView(childView);
        }
    }

    /**
     * Fills the card's title, its date formatted with a month-and-day pattern, its money with a
     * currency prefix, and its detail text.
     */
    private void fillItemTypeTransactionCard(ViewHolder holder, ServingMessage msg) {
        ServingMessageTransactionCard card = msg.getServingMessageTransactionCard();
        holder.tvTransactionCardTitle.setText(card.getTitle());
        holder.tvTransactionCardCtime.setText(DatetimeUtil.toTimeString(card.getCtime(), "MM月dd日"));
        holder.tvTransactionCardMoney.setText("￥" + card.getMoney());
        holder.tvTransactionCardDetail.setText(card.getTransactinDetailDisplayString());

        holder.llTransactionCardShowDetail.setTag(card);
        // Without a relevancy link, the detail button and its top divider are hidden, so
        // onClickShowDetail can only be reached when a link exists; the tag is set either way.
        if (StringUtil.isEmpty(card.getRelevancy())) {
            holder.llTransactionCardShowDetail.setVisibility(View.GONE);
            holder.detailBtnTopLine.setVisibility(View.GONE);
        } else {
            holder.detailBtnTopLine.setVisibility(View.VISIBLE);
            holder.llTransactionCardShowDetail.setVisibility(View.VISIBLE);
            holder.llTransactionCardShowDetail.setOnClickListener(onClickShowDetail);
        }
    }

    /**
     * Only the first attached file is shown. FileUtil derives the size text from the file size and
     * the icon from the file name, and tapping content opens the file through attachFileClick.
     */
    private void fillItemTypeFileCard(ViewHolder holder, ServingMessage msg) {
        AttachFile file = msg.getAttachFiles().get(0);
        holder.tvFileName.setText(file.getName());
        holder.tvFileSize.setText(FileUtil.getFileSizeString(file.getSize()));
        holder.ivFileTypeIcon.setImageResource(FileUtil.getFileTypeIcon(file.getName()));
        holder.content.setTag(file);
        holder.content.setOnClickListener(attachFileClick);
    }

    private void fillItemTypeImage(ViewHolder holder, ServingMessage msg) {
        // Clears images left by a recycled row before adding one ImageView per picture.
        holder.llImageContainer.removeAllViews();
        List<AttachPic> pics = msg.getAttachPics();
        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setFocusable(false);

            imageView.setTag(R.integer.tag1, i);
            imageView.setTag(R.integer.tag2, pics);
            // Pictures open in the browser only once the message is sent. While it is sending or
            // after a failure, the listener is cleared so a listener left on a recycled view
            // cannot fire.
            if (msg.getSendStatus() == 0) { // 已经成功发送
                imageView.setOnClickListener(attachPicClick);
            } else {
                imageView.setOnClickListener(null);
            }

            // The first image uses the params without a margin.
            if (i == 0) {
                imageView.setLayoutParams(firstAttachImageLp);
            } else {
                imageView.setLayoutParams(commonAttachImageLp);
            }
            holder.llImageContainer.addView(imageView);
            // The thumbnail loads after the view is added, with the default attach image used as
            // both placeholder and error image.
            LoadImageUtil.loadImage(context, pics.get(i).getThumbUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, imageView);
        }
    }

    /**
     * 更新消息已读状态
     */
    private void updateReadState(final String msgId) {
        // Runs ServingBiz.updateMessageReadState through BizDataAsyncTask. The success handler
        // does nothing, because the click handler has already set the local read flag and redrawn
        // the list.
        new BizDataAsyncTask<Void>(true) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                ServingBiz.updateMessageReadState(msgId);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
            }

        }.execute();
    }

    /**
     * Must be called before rows are bound, since setBaseView reads the logo and name from this
     * object.
     */
    public void setServing(Serving serving) {
        this.serving = serving;
    }

    /**
     * Caches the views of one inflated row. findViewById returns null for ids absent from that
     * row's layout, so only the fields of that layout are filled, and each filler touches only the
     * fields of its own category.
     */
    private class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvTime;
        private TextView tvName;

        private View statusView; // 状态 View
        private ProgressBar pbSending; // 正在发送
        private ImageView ivSendNg; // 发送失败

        private LinearLayout llImageContainer;
        private TextView tvFileName;
        private TextView tvFileSize;
        private ImageView ivFileTypeIcon;
        private View content;
        private TextView tvTransactionCardTitle;
        private TextView tvTransactionCardCtime;
        private TextView tvTransactionCardMoney;
        private TextView tvTransactionCardDetail;

        public ViewHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvName = (TextView) view.findViewById(R.id.tv_name);

            statusView = view.findViewById(R.id.fl_pl_msg_status_view);
            pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
            ivSendNg = (ImageView) view.findViewById(R.id.iv_send_failuer);

            llImageContainer = (LinearLayout) view
                    .findViewById(R.id.ll_image_container);
            tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
            tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
            ivFileTypeIcon = (ImageView) view
                    .findViewById(R.id.iv_file_type_icon);

            // Its type varies by layout: a TextView for text rows, the LinearLayout of material
            // rows for the multiple card, and the click target for the file card.
            content = view.findViewById(R.id.content);
            tvTransactionCardTitle = (TextView) view.findViewById(R.id.tv_transaction_card_title);
            tvTransactionCardCtime = (TextView) view.findViewById(R.id.tv_transaction_card_ctime);
            tvTransactionCardMoney = (TextView) view.findViewById(R.id.tv_transaction_card_money);
            tvTransactionCardDetail = (TextView) view.findViewById(R.id.tv_transaction_card_detail);
            detailBtnTopLine = view.findViewById(R.id.detail_btn_top_line);
            llTransactionCardShowDetail = (LinearLayout) view.findViewById(R.id.ll_transaction_card_show_detail);

            /*
            初始化图文消息
             */
            ivMaterialSingleHighlight = (ImageView) view.findViewById(R.id.iv_material_single_highlight);
            tvMaterialSingleHighlight = (TextView) view.findViewById(R.id.tv_material_single_highlight);
            tvMaterialSingleSummary = (TextView) view.findViewById(R.id.tv_card_material_single_card_only_summary);
            llCardMaterialSingle = (LinearLayout) view.findViewById(R.id.ll_card_material_single);
            tvCardMaterialSingleTextOnlyHighlight = (TextView) view.findViewById(R.id.tv_card_material_single_text_only_highlight);
            llCardMaterialSingleTextOnly = (LinearLayout) view.findViewById(R.id.ll_card_material_single_text_only);
            tvCardMaterialSingleTextOnlySummary = (TextView) view.findViewById(R.id.tv_card_material_single_text_only_summary);
            ivReadState = (ImageView) view.findViewById(R.id.iv_read_state);

            flCardMaterialMutipleHeader = (FrameLayout) view.findViewById(R.id.fl_card_material_mutiple_header);
            ivMaterialMutipleHighlight = (ImageView) view.findViewById(R.id.iv_material_mutiple_highlight);
            tvMaterialMutipleHighlight = (TextView) view.findViewById(R.id.tv_material_mutiple_highlight);
        }

        private View detailBtnTopLine;
        private LinearLayout llTransactionCardShowDetail;
        private ImageView ivMaterialSingleHighlight;
        private TextView tvMaterialSingleHighlight;
        private TextView tvMaterialSingleSummary;
        private LinearLayout llCardMaterialSingle;
        private TextView tvCardMaterialSingleTextOnlyHighlight;
        private LinearLayout llCardMaterialSingleTextOnly;
        private TextView tvCardMaterialSingleTextOnlySummary;
        private ImageView ivReadState;
        private FrameLayout flCardMaterialMutipleHeader;
        private ImageView ivMaterialMutipleHighlight;
        private TextView tvMaterialMutipleHighlight;
    }

    /**
     * Must be greater than the largest category value, 8, because the list keys its recycled-view
     * pools by view type.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }
}
