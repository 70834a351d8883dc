package com.eldatec.libs.support.repository;

import org.json.JSONObject;

/**
 * The FAQ: sections by id, each with a "name", and per section its articles by id, each with a
 * "name" and a "content".
 */
public interface KnowledgeBaseRepository {
    JSONObject getSections() throws Exception;

    JSONObject getArticles(String sectionId) throws Exception;

    void refreshData(boolean configChanged);

    void clearCachedData();
}
