CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT NOT NULL, table_name TEXT NOT NULL UNIQUE, image TEXT, view_type TEXT NOT NULL);
CREATE TABLE entity (id INTEGER PRIMARY KEY, table_name TEXT NOT NULL, name TEXT NOT NULL, image TEXT, description TEXT, latitude REAL, longitude REAL);
CREATE TABLE favourite (term_id INTEGER NOT NULL, table_name TEXT NOT NULL, name TEXT, image TEXT, category_id INTEGER, view_type TEXT, synced INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (term_id, table_name));
CREATE TABLE message (msg_key TEXT PRIMARY KEY, text TEXT NOT NULL);
CREATE TABLE entity_detail (term_id INTEGER NOT NULL, position INTEGER NOT NULL, detail_key TEXT NOT NULL, detail_value TEXT NOT NULL, PRIMARY KEY (term_id, position));
CREATE TABLE pending_contribution (id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT NOT NULL, start_time INTEGER NOT NULL, request TEXT NOT NULL);
