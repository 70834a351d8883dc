package com.eldatec.libs.support.repository;

import com.eldatec.libs.support.SupportManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Reads the FAQ from the app's assets, from the file named after the support repository
 * ("<repo>.json"): an object of sections by id, each with a "name" and an "articles" object.
 * Without that file the FAQ is empty. The file is read once and kept until cleared.
 */
public class DefaultKnowledgeBaseRepository implements KnowledgeBaseRepository {
    private final SupportManager supportManager;
    private JSONObject data = null;

    public DefaultKnowledgeBaseRepository(SupportManager supportManager) {
        this.supportManager = supportManager;
    }

    private synchronized JSONObject getData() {
        if (data == null) {
            data = new JSONObject();
            try {
                InputStream stream = supportManager.getContext().getAssets().open(supportManager.getRepoName() + ".json");
                try {
                    Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
                    data = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                // no FAQ file: the FAQ stays empty
            }
        }
        return data;
    }

    @Override
    public JSONObject getSections() throws Exception {
        JSONObject all = getData();
        JSONObject sections = new JSONObject();
        Iterator<String> ids = all.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            sections.put(id, new JSONObject().put("name", all.getJSONObject(id).getString("name")));
        }
        return sections;
    }

    @Override
    public JSONObject getArticles(String sectionId) throws Exception {
        return getData().getJSONObject(sectionId).getJSONObject("articles");
    }

    @Override
    public void refreshData(boolean configChanged) {
        if (configChanged) {
            clearCachedData();
        }
    }

    @Override
    public synchronized void clearCachedData() {
        data = null;
    }
}
