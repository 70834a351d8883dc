// Stand-in for the DynamoDB server (API version 2011-12-05), behind the AWS SDK's own
// com.amazonaws.services.dynamodb.AmazonDynamoDB interface. It runs in process and keeps its tables
// in memory: each table maps a key (hash element, or hash and range elements) to an item. Only the
// operations the game calls are served (createTable, getItem, updateItem with PUT/DELETE, query
// with an EQ or absent range condition, batchGetItem, deleteItem); the others throw
// UnsupportedOperationException. Where the system property "bikerace.aws.dir" names a directory, the
// tables are kept in a file there instead, shared by every process on this machine (SharedStateFile).
package com.amazon.aws.tvmclient;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.ResponseMetadata;
import com.amazonaws.services.dynamodb.AmazonDynamoDB;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodb.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodb.model.BatchGetItemResult;
import com.amazonaws.services.dynamodb.model.BatchResponse;
import com.amazonaws.services.dynamodb.model.BatchWriteItemRequest;
import com.amazonaws.services.dynamodb.model.BatchWriteItemResult;
import com.amazonaws.services.dynamodb.model.ComparisonOperator;
import com.amazonaws.services.dynamodb.model.Condition;
import com.amazonaws.services.dynamodb.model.CreateTableRequest;
import com.amazonaws.services.dynamodb.model.CreateTableResult;
import com.amazonaws.services.dynamodb.model.DeleteItemRequest;
import com.amazonaws.services.dynamodb.model.DeleteItemResult;
import com.amazonaws.services.dynamodb.model.DeleteTableRequest;
import com.amazonaws.services.dynamodb.model.DeleteTableResult;
import com.amazonaws.services.dynamodb.model.DescribeTableRequest;
import com.amazonaws.services.dynamodb.model.DescribeTableResult;
import com.amazonaws.services.dynamodb.model.GetItemRequest;
import com.amazonaws.services.dynamodb.model.GetItemResult;
import com.amazonaws.services.dynamodb.model.Key;
import com.amazonaws.services.dynamodb.model.KeySchema;
import com.amazonaws.services.dynamodb.model.KeySchemaElement;
import com.amazonaws.services.dynamodb.model.KeysAndAttributes;
import com.amazonaws.services.dynamodb.model.ListTablesRequest;
import com.amazonaws.services.dynamodb.model.ListTablesResult;
import com.amazonaws.services.dynamodb.model.PutItemRequest;
import com.amazonaws.services.dynamodb.model.PutItemResult;
import com.amazonaws.services.dynamodb.model.QueryRequest;
import com.amazonaws.services.dynamodb.model.QueryResult;
import com.amazonaws.services.dynamodb.model.ResourceNotFoundException;
import com.amazonaws.services.dynamodb.model.ScanRequest;
import com.amazonaws.services.dynamodb.model.ScanResult;
import com.amazonaws.services.dynamodb.model.UpdateItemRequest;
import com.amazonaws.services.dynamodb.model.UpdateItemResult;
import com.amazonaws.services.dynamodb.model.UpdateTableRequest;
import com.amazonaws.services.dynamodb.model.UpdateTableResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryDynamoDB implements AmazonDynamoDB {

    private static class Table {
        final KeySchema schema;
        final Map<Key, Map<String, AttributeValue>> items = new LinkedHashMap<Key, Map<String, AttributeValue>>();

        Table(KeySchema schema) {
            this.schema = schema;
        }
    }

    private final Map<String, Table> tables = new HashMap<String, Table>();

    private final SharedStateFile shared = new SharedStateFile("dynamodb.ser");

    /** The shared file's form: per table its hash and range key names, then its items. */
    private Object state() {
        HashMap<String, Object[]> state = new HashMap<String, Object[]>();
        for (Map.Entry<String, Table> table : tables.entrySet()) {
            ArrayList<HashMap<String, String[]>> items = new ArrayList<HashMap<String, String[]>>();
            for (Map<String, AttributeValue> item : table.getValue().items.values()) {
                HashMap<String, String[]> stored = new HashMap<String, String[]>();
                for (Map.Entry<String, AttributeValue> attribute : item.entrySet()) {
                    AttributeValue value = attribute.getValue();
                    stored.put(attribute.getKey(), value.getN() != null ? new String[] { "N", value.getN() }
                            : new String[] { "S", value.getS() });
                }
                items.add(stored);
            }
            KeySchema schema = table.getValue().schema;
            state.put(table.getKey(), new Object[] { schema.getHashKeyElement().getAttributeName(),
                    schema.getRangeKeyElement() == null ? null : schema.getRangeKeyElement().getAttributeName(), items });
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private void load(Object stored) {
        for (Map.Entry<String, Object[]> entry : ((Map<String, Object[]>) stored).entrySet()) {
            String hashName = (String) entry.getValue()[0];
            String rangeName = (String) entry.getValue()[1];
            KeySchema schema = new KeySchema(new KeySchemaElement().withAttributeName(hashName).withAttributeType("S"));
            if (rangeName != null)
                schema.setRangeKeyElement(new KeySchemaElement().withAttributeName(rangeName).withAttributeType("S"));
            Table table = new Table(schema);
            for (Map<String, String[]> item : (List<Map<String, String[]>>) entry.getValue()[2]) {
                Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
                for (Map.Entry<String, String[]> attribute : item.entrySet()) {
                    String[] value = attribute.getValue();
                    values.put(attribute.getKey(), "N".equals(value[0]) ? new AttributeValue().withN(value[1])
                            : new AttributeValue().withS(value[1]));
                }
                Key key = new Key(values.get(hashName));
                if (rangeName != null)
                    key.setRangeKeyElement(values.get(rangeName));
                table.items.put(key, values);
            }
            tables.put(entry.getKey(), table);
        }
    }

    @Override
    public synchronized CreateTableResult createTable(CreateTableRequest request) {
        return shared.run(true, this::load, this::state, () -> {
            // An existing name keeps its items and the call succeeds, unlike DynamoDB, which
            // rejects a table name in use with ResourceInUseException. Here the table is usable at
            // once, with no CREATING status.
            if (!tables.containsKey(request.getTableName()))
                tables.put(request.getTableName(), new Table(request.getKeySchema()));
            return new CreateTableResult();
        });
    }

    @Override
    public synchronized GetItemResult getItem(GetItemRequest request) {
        return shared.run(false, this::load, this::state, () -> {
            Map<String, AttributeValue> item = table(request.getTableName()).items.get(request.getKey());
            return new GetItemResult().withItem(item == null ? null : select(item, request.getAttributesToGet()));
        });
    }

    @Override
    public synchronized UpdateItemResult updateItem(UpdateItemRequest request) {
        // The request's Expected conditions and ReturnValues are ignored, unlike DynamoDB, which
        // fails the update when a condition does not hold and can return old or new attributes.
        // ADD, and DELETE with a value, throw here instead of applying.
        return shared.run(true, this::load, this::state, () -> {
            Table table = table(request.getTableName());
            Key key = request.getKey();
            Map<String, AttributeValue> item = table.items.get(key);
            if (item == null) {
                item = new HashMap<String, AttributeValue>();
                item.put(table.schema.getHashKeyElement().getAttributeName(), key.getHashKeyElement());
                if (table.schema.getRangeKeyElement() != null) {
                    item.put(table.schema.getRangeKeyElement().getAttributeName(), key.getRangeKeyElement());
                }
                table.items.put(key, item);
            }
            for (Map.Entry<String, AttributeValueUpdate> update : request.getAttributeUpdates().entrySet()) {
                String action = update.getValue().getAction();
                if (action == null || "PUT".equals(action)) {
                    item.put(update.getKey(), update.getValue().getValue());
                } else if ("DELETE".equals(action) && update.getValue().getValue() == null) {
                    item.remove(update.getKey());
                } else {
                    throw new UnsupportedOperationException("updateItem action " + action);
                }
            }
            return new UpdateItemResult();
        });
    }

    @Override
    public synchronized QueryResult query(QueryRequest request) {
        return shared.run(false, this::load, this::state, () -> {
            Condition condition = request.getRangeKeyCondition();
            if (condition != null && !ComparisonOperator.EQ.toString().equals(condition.getComparisonOperator())) {
                throw new UnsupportedOperationException("query operator " + condition.getComparisonOperator());
            }
            List<Map<String, AttributeValue>> found = new ArrayList<Map<String, AttributeValue>>();
            // Matches come back in insertion order and all at once, unlike DynamoDB, which orders
            // them by range key, honours Limit and ScanIndexForward, and pages with
            // LastEvaluatedKey.
            for (Map.Entry<Key, Map<String, AttributeValue>> entry : table(request.getTableName()).items.entrySet()) {
                Key key = entry.getKey();
                if (key.getHashKeyElement().equals(request.getHashKeyValue())
                        && (condition == null || key.getRangeKeyElement().equals(condition.getAttributeValueList().get(0)))) {
                    found.add(select(entry.getValue(), request.getAttributesToGet()));
                }
            }
            return new QueryResult().withItems(found).withCount(found.size());
        });
    }

    @Override
    public synchronized BatchGetItemResult batchGetItem(BatchGetItemRequest request) {
        return shared.run(false, this::load, this::state, () -> {
            Map<String, BatchResponse> responses = new HashMap<String, BatchResponse>();
            for (Map.Entry<String, KeysAndAttributes> requested : request.getRequestItems().entrySet()) {
                Table table = table(requested.getKey());
                List<Map<String, AttributeValue>> found = new ArrayList<Map<String, AttributeValue>>();
                for (Key key : requested.getValue().getKeys()) {
                    Map<String, AttributeValue> item = table.items.get(key);
                    if (item != null) {
                        found.add(select(item, requested.getValue().getAttributesToGet()));
                    }
                }
                responses.put(requested.getKey(), new BatchResponse().withItems(found));
            }
            // Unprocessed keys are always empty here, whereas DynamoDB can leave some keys for the
            // caller to request again.
            return new BatchGetItemResult().withResponses(responses)
                    .withUnprocessedKeys(new HashMap<String, KeysAndAttributes>());
        });
    }

    private Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            throw new ResourceNotFoundException("Requested resource not found: Table: " + name + " not found");
        }
        return table;
    }

    private static Map<String, AttributeValue> select(Map<String, AttributeValue> item, Collection<String> names) {
        Map<String, AttributeValue> copy = new HashMap<String, AttributeValue>();
        for (Map.Entry<String, AttributeValue> attribute : item.entrySet()) {
            if (names == null || names.isEmpty() || names.contains(attribute.getKey())) {
                copy.put(attribute.getKey(), attribute.getValue());
            }
        }
        return copy;
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Throws here, where the SDK client only changes the endpoint it sends to.
        throw new UnsupportedOperationException("setEndpoint");
    }

    @Override
    public ListTablesResult listTables(ListTablesRequest request) {
        throw new UnsupportedOperationException("listTables");
    }

    @Override
    public ListTablesResult listTables() {
        throw new UnsupportedOperationException("listTables");
    }

    @Override
    public BatchWriteItemResult batchWriteItem(BatchWriteItemRequest request) {
        throw new UnsupportedOperationException("batchWriteItem");
    }

    @Override
    public PutItemResult putItem(PutItemRequest request) {
        throw new UnsupportedOperationException("putItem");
    }

    @Override
    public DescribeTableResult describeTable(DescribeTableRequest request) {
        throw new UnsupportedOperationException("describeTable");
    }

    @Override
    public ScanResult scan(ScanRequest request) {
        throw new UnsupportedOperationException("scan");
    }

    @Override
    public UpdateTableResult updateTable(UpdateTableRequest request) {
        throw new UnsupportedOperationException("updateTable");
    }

    @Override
    public DeleteTableResult deleteTable(DeleteTableRequest request) {
        throw new UnsupportedOperationException("deleteTable");
    }

    @Override
    public synchronized DeleteItemResult deleteItem(DeleteItemRequest request) {
        return shared.run(true, this::load, this::state, () -> {
            // Expected conditions and ReturnValues are ignored, unlike DynamoDB, which can refuse
            // the delete or return the old item.
            table(request.getTableName()).items.remove(request.getKey());
            return new DeleteItemResult();
        });
    }

    @Override
    public void shutdown() {
        // Throws here, where the SDK client shuts down its connections and returns.
        throw new UnsupportedOperationException("shutdown");
    }

    @Override
    public ResponseMetadata getCachedResponseMetadata(AmazonWebServiceRequest request) {
        throw new UnsupportedOperationException("getCachedResponseMetadata");
    }
}
