-- The calendar database. x0_2 runs this file, statement by statement, when it creates the database.
-- A day, keyed by DATE (yyyy-MM-dd).
CREATE TABLE DAYS (DATE TEXT PRIMARY KEY, ENG_DATE TEXT, MAL_DATE TEXT, SPECIAL_HEAD TEXT,
    MAL_MONTH_NAME TEXT, MAL_YEAR TEXT, ENG_MONTH_NAME TEXT, ENG_YEAR TEXT, RAAHU_TIME TEXT, GULI_TIME TEXT);
-- A day's naal entries, one or two, in the order they are written.
CREATE TABLE NAAL (DATE TEXT, NAME TEXT);
-- A day's thidhi entries, one or two, in the order they are written.
CREATE TABLE THIDHI (DATE TEXT, NAME TEXT);
