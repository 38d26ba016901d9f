/*
 * Carries the outcome of a notifies request as a BaseResult code: either a mapped task failure, or
 * code 0 with the server payload. It also converts that payload into Message2 objects.
 * DelayedTaskController builds instances through the two factories, and toMessageList with
 * toSubPageList turns each notification node and its sub-pages into builder calls.
 */
package com.galsario.remote.service.message;

import com.galsario.braravik.json.BraravikNotifiesJson;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessage extends BaseResult {

    /**
     * Maps a task result to a message code: 0 and 8 both give 1, 6 gives 2, 7 gives 3, 9 gives 8,
     * and anything else gives -100. For result 7 with a non-null task, the code is 3 and the
     * task's summary and error code are copied; a null task yields only the code.
     */
    public static NotifyMessage fromTaskResult(int result, final TaskResult task) {
        int messageCode;
        switch (result) {
            case 0:
                messageCode = 1;
                break;
            case 6:
                messageCode = 2;
                break;
            case 7:
                messageCode = 3;
                break;
            case 8:
                messageCode = 1;
                break;
            case 9:
                messageCode = 8;
                break;
            default:
                messageCode = -100;
                break;
        }

        NotifyMessage message = new NotifyMessage(messageCode);
        if (task != null) {
            message.setSummary(task.summarize());
            message.setErrorCode(task.getErrorCode());
        }
        return message;
    }

    /**
     * Code 0 marks success; the payload is stored as given and may be null.
     */
    public static NotifyMessage fromNotifies(BraravikNotifiesJson notifies) {
        NotifyMessage message = new NotifyMessage(0);
        message.notifies = notifies;
        return message;
    }

    private BraravikNotifiesJson notifies;

    public NotifyMessage(int code) {
        super(code);
    }

    public BraravikNotifiesJson getNotifies() {
        return notifies;
    }


    /**
     * Returns an empty list, not null, when the message, its payload or its notification list is
     * null. Each node gets the current time as receiveTime, and since no key is set, build derives
     * one.
     */
    public static List<Message2> toMessageList(NotifyMessage notifyMessage) {
        List<Message2> list = new ArrayList<>();
        if (notifyMessage == null || notifyMessage.getNotifies() == null ||
                notifyMessage.getNotifies().getNotifications() == null) {
            return list;
        }

        for (BraravikNotifiesJson.Node node : notifyMessage.getNotifies().getNotifications()) {
            list.add(new Message2.MessageBuilder()
                    .setId(node.getId())
                    .setKind(node.getKind())
                    .setContent(node.getText())

                    .setTitle(node.getTitle())
                    .setImageUrl(node.getImageUrl())

                    .setSeverity(node.getSeverity())
                    .setCategory(node.getCategory())

                    .setSince(node.getSince())
                    .setUntil(node.getUntil())
                    .setKibanaTracking(node.isKibanaTracking())

                    .setLinkText(node.getLinkText())
                    .setLinkStyle(node.getLinkStyle())
                    .setLinkUrl(node.getLinkUrl())

                    .setPlacements(node.getPlacements())
                    .setSubPages(toSubPageList(node))

                    .setReceiveTime(System.currentTimeMillis())
                    .setRevoked(node.isRevoked())
                    .build()
            );
        }
        return list;
    }

    /**
     * Returns null rather than an empty list when the node or its sub-pages are null or empty;
     * read and clicked on each page keep their default false.
     */
    public static List<Message2.PageNode> toSubPageList(BraravikNotifiesJson.Node node) {
        if (node == null || node.getSubpages() == null || node.getSubpages().isEmpty()) {
            return null;
        }

        List<Message2.PageNode> list = new ArrayList<>(node.getSubpages().size());
        Message2.PageNode it;
        for (BraravikNotifiesJson.SubPage n : node.getSubpages()) {
            it = new Message2.PageNode();

            it.title = n.getTitle();
            it.text = n.getText();

            it.pageNo = n.getPageNo();
            it.linkStyle = n.getLinkStyle();
            it.linkText = n.getLinkText();
            it.linkUrl = n.getLinkUrl();
            it.imageUrl = n.getImageUrl();
            list.add(it);
        }
        return list;
    }
}
