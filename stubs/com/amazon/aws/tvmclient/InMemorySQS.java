// Stand-in for the SQS server (query API 2012-11-05), behind the AWS SDK's own
// com.amazonaws.services.sqs.AmazonSQS interface. It runs in process and keeps one in-memory queue
// per queue URL, made on first use. Only the operations the game calls are served (sendMessage,
// receiveMessage, deleteMessage); the others throw UnsupportedOperationException. A received
// message stays hidden for the visibility timeout (the request's, else SQS's default of 30 s) and
// is received again after it unless deleted. Where the system property "bikerace.aws.dir" names a
// directory, the queues are kept in a file there instead, shared by every process on this machine
// (SharedStateFile), so one phone's message is received by another.
package com.amazon.aws.tvmclient;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.ResponseMetadata;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.AddPermissionRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchRequest;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityBatchResult;
import com.amazonaws.services.sqs.model.ChangeMessageVisibilityRequest;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.CreateQueueResult;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchResult;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.DeleteQueueRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesRequest;
import com.amazonaws.services.sqs.model.GetQueueAttributesResult;
import com.amazonaws.services.sqs.model.GetQueueUrlRequest;
import com.amazonaws.services.sqs.model.GetQueueUrlResult;
import com.amazonaws.services.sqs.model.ListQueuesRequest;
import com.amazonaws.services.sqs.model.ListQueuesResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.amazonaws.services.sqs.model.RemovePermissionRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.amazonaws.services.sqs.model.SetQueueAttributesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InMemorySQS implements AmazonSQS {
    private final Map<String, LinkedList<Message>> queues = new HashMap<String, LinkedList<Message>>();
    /** When each received message (by receipt handle) shows again, in milliseconds. */
    private final Map<String, Long> hiddenUntil = new HashMap<String, Long>();
    private int nextId = 1;

    private final SharedStateFile shared = new SharedStateFile("sqs.ser");

    /** The shared file's form: the next message id, then per queue URL its messages' ids, bodies and hidden-until times. */
    private Object state() {
        HashMap<String, ArrayList<String[]>> stored = new HashMap<String, ArrayList<String[]>>();
        for (Map.Entry<String, LinkedList<Message>> queue : queues.entrySet()) {
            ArrayList<String[]> messages = new ArrayList<String[]>();
            for (Message message : queue.getValue())
                messages.add(new String[] { message.getMessageId(), message.getBody(),
                        String.valueOf(hiddenUntil.getOrDefault(message.getReceiptHandle(), 0L)) });
            stored.put(queue.getKey(), messages);
        }
        return new Object[] { nextId, stored };
    }

    @SuppressWarnings("unchecked")
    private void load(Object state) {
        nextId = (Integer) ((Object[]) state)[0];
        queues.clear();
        hiddenUntil.clear();
        for (Map.Entry<String, List<String[]>> queue : ((Map<String, List<String[]>>) ((Object[]) state)[1]).entrySet())
            for (String[] message : queue.getValue()) {
                queue(queue.getKey()).add(new Message().withMessageId(message[0]).withReceiptHandle(message[0]).withBody(message[1]));
                hiddenUntil.put(message[0], Long.parseLong(message[2]));
            }
    }

    private LinkedList<Message> queue(String url) {
        LinkedList<Message> queue = queues.get(url);
        if (queue == null) {
            queue = new LinkedList<Message>();
            queues.put(url, queue);
        }
        return queue;
    }

    @Override
    public synchronized SendMessageResult sendMessage(SendMessageRequest request) {
        return shared.run(true, this::load, this::state, () -> {
            String id = String.valueOf(nextId++);
            // Any URL gets a queue on first use, unlike SQS, which rejects a queue that does not
            // exist; the request's DelaySeconds is also ignored.
            queue(request.getQueueUrl()).add(new Message().withMessageId(id).withReceiptHandle(id).withBody(request.getMessageBody()));
            return new SendMessageResult().withMessageId(id);
        });
    }

    @Override
    public synchronized ReceiveMessageResult receiveMessage(ReceiveMessageRequest request) {
        return shared.run(true, this::load, this::state, () -> {
            // The requested maximum is taken as given, where SQS rejects more than 10 messages per
            // receive.
            int max = request.getMaxNumberOfMessages() == null ? 1 : request.getMaxNumberOfMessages();
            int timeout = request.getVisibilityTimeout() == null ? 30 : request.getVisibilityTimeout();
            long now = System.currentTimeMillis();
            List<Message> messages = new ArrayList<Message>();
            for (Message message : queue(request.getQueueUrl())) {
                if (messages.size() < max && hiddenUntil.getOrDefault(message.getReceiptHandle(), 0L) <= now) {
                    // The receipt handle stays the message id on every receive, unlike SQS, which
                    // issues a new handle each time a message is received.
                    hiddenUntil.put(message.getReceiptHandle(), now + timeout * 1000L);
                    messages.add(message);
                }
            }
            return new ReceiveMessageResult().withMessages(messages);
        });
    }

    @Override
    public synchronized void deleteMessage(DeleteMessageRequest request) {
        shared.run(true, this::load, this::state, () -> {
            hiddenUntil.remove(request.getReceiptHandle());
            return queue(request.getQueueUrl()).removeIf(message -> message.getReceiptHandle().equals(request.getReceiptHandle()));
        });
    }

    @Override
    public void setEndpoint(String endpoint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setQueueAttributes(SetQueueAttributesRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ChangeMessageVisibilityBatchResult changeMessageVisibilityBatch(ChangeMessageVisibilityBatchRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void changeMessageVisibility(ChangeMessageVisibilityRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetQueueUrlResult getQueueUrl(GetQueueUrlRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removePermission(RemovePermissionRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetQueueAttributesResult getQueueAttributes(GetQueueAttributesRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SendMessageBatchResult sendMessageBatch(SendMessageBatchRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteQueue(DeleteQueueRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListQueuesResult listQueues(ListQueuesRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DeleteMessageBatchResult deleteMessageBatch(DeleteMessageBatchRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CreateQueueResult createQueue(CreateQueueRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addPermission(AddPermissionRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListQueuesResult listQueues() {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing here, where the SDK client releases its connections.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public ResponseMetadata getCachedResponseMetadata(AmazonWebServiceRequest request) {
        return null;
    }
}
