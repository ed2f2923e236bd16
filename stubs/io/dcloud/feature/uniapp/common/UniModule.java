// Stand-in for the DCloud uni-app SDK's UniModule (not served by any registry): the base class of a
// module that the uni-app runtime creates and calls from JavaScript.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule
{
}
