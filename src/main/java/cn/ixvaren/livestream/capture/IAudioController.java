/*
 * Audio capture control, with only the start and stop it inherits.
 */
package cn.ixvaren.livestream.capture;

public interface IAudioController extends ICapturerController {
}
