CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL, table_name TEXT NOT NULL UNIQUE, image TEXT, view_type TEXT NOT NULL);
CREATE TABLE entity (id INTEGER PRIMARY KEY, table_name TEXT NOT NULL, name TEXT NOT NULL, image TEXT, description TEXT, latitude REAL, longitude REAL);
CREATE TABLE favourite (term_id INTEGER NOT NULL, table_name TEXT NOT NULL, name TEXT, image TEXT, category_id INTEGER, view_type TEXT, synced INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (term_id, table_name));
CREATE TABLE message (msg_key TEXT PRIMARY KEY, text TEXT NOT NULL);
CREATE TABLE entity_detail (term_id INTEGER NOT NULL, position INTEGER NOT NULL, detail_key TEXT NOT NULL, detail_value TEXT NOT NULL, PRIMARY KEY (term_id, position));
CREATE TABLE user_review (user_id TEXT NOT NULL, term_id INTEGER NOT NULL, term_name TEXT, image_name TEXT, table_name TEXT, user_name TEXT, rating TEXT, comment TEXT NOT NULL DEFAULT '', synced INTEGER NOT NULL DEFAULT 0, review_date TEXT, PRIMARY KEY (user_id, term_id));
CREATE TABLE word (id INTEGER PRIMARY KEY, group_id INTEGER NOT NULL, language TEXT NOT NULL, word TEXT NOT NULL, rendering TEXT, phonetic TEXT, image TEXT);
CREATE TABLE category_localized (language TEXT NOT NULL, category_name TEXT NOT NULL, name TEXT NOT NULL, PRIMARY KEY (language, category_name));
CREATE TABLE video_unlock (table_name TEXT PRIMARY KEY, unlock_time TEXT NOT NULL);
