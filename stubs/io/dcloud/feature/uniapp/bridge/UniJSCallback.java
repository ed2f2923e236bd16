// Stand-in for the DCloud uni-app SDK's UniJSCallback (not served by any registry): the callback
// that the uni-app runtime hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback
{
}
