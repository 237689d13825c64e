/*
 * Turns messages into updates of an AsrRecorderView on the thread of this handler's Looper.
 * Message code 0 switches the animation screen, 1 shows an error screen, 2 sets the animation
 * level, 3 delivers a final recognition result and 4 delivers an interim one. The handler keeps no
 * state of its own: each message reads the view's controller, listener and dialog at the moment it
 * runs, so those must be set before messages are sent.
 */
package com.velvalia.hcicloudui.recorder;

import android.os.Handler;
import android.os.Message;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;

import java.util.ArrayList;

final class AsrRecorderHandler
  extends Handler
{
  private AsrRecorderView view;
  
  AsrRecorderHandler(AsrRecorderView view)
  {
    this.view = view;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    // Here arg1 selects the screen: 0 is loading, 1 is recording and 2 is recognizing. Any other
    // value fails the assertion and leaves the view unchanged.
    if (msg.what == 0)
    {
      switch (msg.arg1)
      {
      default: 
        CloudAssert.assertTrue("NewAsrRecorderView", "show animation view handle arg valid", false);
        return;
      case 0: 
        this.view.showLoadingView();
        return;
      case 1: 
        this.view.showRecordingView();
        return;
      case 2: 
        this.view.showRecogingView();
        return;
      }
    }
    if (msg.what == 1)
    {
      // The error details are not carried in the message but read from the controller, so the
      // entity must be set before a code 1 message is sent.
      AsrRecorderController.AsrRecorderErrorEntity entity = this.view.controller.getErrorEntity();
      AsrRecorderController.ErrorType errorType = entity.getErrorType();
      int errorCode = entity.getErrorCode();
      switch (errorType)
      {
      case DEVICE_ERROR: 
        // Each error case pairs a text with a button label and the state that button returns to.
        this.view.showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "初始化", AsrRecorderView.ViewState.INIT_RECORDER);
        return;
      case ENGINE_ERROR: 
        String errorInfo = HciCloudSys.hciGetErrorInfo(errorCode);
        // Only engine errors are reported to the listener, with the SDK's text for the code.
        this.view.listener.onError(errorCode, errorInfo);
        this.view.showErrorView("引擎错误:" + errorInfo, "初始化", AsrRecorderView.ViewState.INIT_SYS);
        return;
      case NON_REAL_TIME_ERROR: 
        this.view.showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "重新录音", AsrRecorderView.ViewState.START_RECORD);
        return;
      default: 
        CloudAssert.assertTrue("NewAsrRecorderView", "asr recorder type is valid", false);
        return;
      }
    }
    if (msg.what == 2)
    {
      // Level updates are dropped while no animation view exists.
      if (this.view.animationView != null) {
        this.view.animationView.setLevel(msg.arg1);
      }
      return;
    }
    if (msg.what == 3)
    {
      deliverResult();
      return;
    }
    if (msg.what == 4) {
      deliverProcess();
    }
  }
  
  private void deliverResult()
  {
    AsrRecogResult recogResult = this.view.controller.getRecogResult();
    // The dialog is cancelled even when no listener is set.
    this.view.dialog.cancel();
    if (this.view.listener != null)
    {
      // Only the text of each item is passed on, in list order, so an empty item list yields an
      // empty list.
      ArrayList<AsrRecogItem> items = recogResult.getRecogItemList();
      ArrayList<String> resultList = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        resultList.add(items.get(i).getRecogResult());
      }
      this.view.listener.onResult(resultList);
    }
  }
  
  private void deliverProcess()
  {
    // Interim results use the same conversion but leave the dialog open.
    AsrRecogResult recogResult = this.view.controller.getRecogResult();
    if (this.view.listener != null)
    {
      ArrayList<AsrRecogItem> items = recogResult.getRecogItemList();
      ArrayList<String> resultList = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) {
        resultList.add(items.get(i).getRecogResult());
      }
      this.view.listener.onProcess(resultList);
    }
  }
}
