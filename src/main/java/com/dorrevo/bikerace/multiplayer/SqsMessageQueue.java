/*
 * Wraps an AmazonSQS client around a fixed array of queue URLs addressed by index. Send, delete
 * and receive each validate the index on the calling thread, then make the network call on a new
 * background thread, so none of them blocks the caller. Failures inside those threads go to
 * ErrorReporter instead of being thrown. receiveMessage hands its outcome to a callback.
 */
package com.dorrevo.bikerace.multiplayer;

import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.dorrevo.bikerace.ErrorReporter;

import java.util.List;

class SqsMessageQueue {
    private final com.amazonaws.services.sqs.AmazonSQS client;
    private String[] queueUrls;

    public interface MessageCallback {
        void onMessage(String body, int queueIdx);
    }

    SqsMessageQueue(com.amazonaws.services.sqs.AmazonSQS client, String[] queueUrls) {
        this.client = client;
        this.queueUrls = queueUrls;
    }

    /**
     * A null message is dropped silently. An index outside the array throws
     * IllegalArgumentException before any thread starts.
     */
    public void sendMessage(final String msg, final int queueIdx){
        if (msg == null)
            return;
        checkQueueIndex(queueIdx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SendMessageRequest sendMessageRequest = new SendMessageRequest(queueUrls[queueIdx], msg);
                    client.sendMessage(sendMessageRequest);
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }
            }
        }).start();
    }

    /**
     * Deletion uses the message's receipt handle, so the Message must come from a receive on the
     * same queue index.
     */
    public void deleteMessage(final Message msg, final int queueIdx) {
        if (msg == null)
            return;
        checkQueueIndex(queueIdx);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest(queueUrls[queueIdx], msg.getReceiptHandle());
                    client.deleteMessage(deleteMessageRequest);
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }
            }
        }).start();
    }

    /**
     * Fetches at most one message. If its body differs from receivedMsg, the message is deleted
     * and its body passed on. If the body equals receivedMsg, the message stays in the queue and
     * the callback gets null. The callback also gets null when the queue is empty or the request
     * fails. A non-null callback is invoked in every case, on the worker thread.
     */
    public void receiveMessage(final String receivedMsg, final int queueIdx, final MessageCallback callback) {
        checkQueueIndex(queueIdx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                try {
                    ReceiveMessageRequest rmr = new ReceiveMessageRequest(queueUrls[queueIdx]);
                    rmr.setMaxNumberOfMessages(1);
                    List<Message> messages = client.receiveMessage(rmr).getMessages();
                    if (messages.size() > 0) {
                        Message mobjMessage = messages.get(0);
                        if (mobjMessage != null) {
                            String message = mobjMessage.getBody();

                            try {
                                // A null receivedMsg makes equals throw. The inner catch then
                                // delivers the body without deleting the message.
                                if (!receivedMsg.equals(message)) {
                                    deleteMessage(mobjMessage, queueIdx);
                                    msg = message;
                                }
                            } catch (Exception e) {
                                msg = message;
                                ErrorReporter.getInstance().reportError(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }

                if (callback != null) {
                    callback.onMessage(msg, queueIdx);
                }
            }
        }).start();
    }

    private void checkQueueIndex(int queueIdx) {
        if (queueIdx < 0 || queueIdx >= queueUrls.length) {
            throw new IllegalArgumentException();
        }
    }


}
