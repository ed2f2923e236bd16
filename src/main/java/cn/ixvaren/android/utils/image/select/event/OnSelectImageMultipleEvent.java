package cn.ixvaren.android.utils.image.select.event;

import java.util.List;

/**
 * Images chosen on the phone, for the view that asked (requesterId).
 */
public class OnSelectImageMultipleEvent
{
    private final int requesterId;
    private final List<String> imageList;

    public OnSelectImageMultipleEvent(final int requesterId, final List<String> imageList)
    {
        this.requesterId = requesterId;
        this.imageList = imageList;
    }

    public int getRequesterId()
    {
        return requesterId;
    }

    public List<String> getImageList()
    {
        return imageList;
    }
}
