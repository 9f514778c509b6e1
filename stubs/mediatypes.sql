-- Stand-in, on PostgreSQL, for what the database server the code was written for gives it:
-- media object types and the text search operators CONTAINS and SCORE. Loaded before
-- src/main/sql/mediafinder.sql. The driver stand-in (oracle/jdbc/driver/OracleDriver.java)
-- rewrites media attribute paths and SCORE(n) to fit these.

CREATE TYPE media_source AS (localdata bytea);
CREATE TYPE media_image AS (mimetype text, height integer, width integer, source media_source);
CREATE TYPE media_video AS (mimetype text, width integer, height integer, comments text,
                            source media_source);

-- Rank of txt against a query: A & B (both must match, the lower rank counts), parentheses,
-- $(words) (stemmed; all matching here is stemmed), words WITHIN TAG (only the text inside
-- <TAG>...</TAG>), several words as a phrase. A leading ? on a term is dropped by the text
-- parser like other punctuation. 0 when txt does not match.
CREATE FUNCTION contains_rank(txt text, q text) RETURNS real AS $$
DECLARE
  depth integer := 0;
  part text := '';
  parts text[] := '{}';
  ch text;
  m text[];
  rank real;
BEGIN
  q := btrim(q);
  IF txt IS NULL OR q IS NULL OR q = '' THEN
    RETURN 0;
  END IF;
  FOREACH ch IN ARRAY regexp_split_to_array(q, '') LOOP
    IF ch = '&' AND depth = 0 THEN
      parts := parts || part;
      part := '';
      CONTINUE;
    END IF;
    depth := depth + CASE ch WHEN '(' THEN 1 WHEN ')' THEN -1 ELSE 0 END;
    part := part || ch;
  END LOOP;
  IF cardinality(parts) > 0 THEN
    rank := contains_rank(txt, part);
    FOREACH part IN ARRAY parts LOOP
      rank := least(rank, contains_rank(txt, part));
    END LOOP;
    RETURN rank;
  END IF;
  m := regexp_match(q, '^\$?\((.*)\)$');
  IF m IS NOT NULL THEN
    RETURN contains_rank(txt, m[1]);
  END IF;
  m := regexp_match(q, '^(.*)\s+WITHIN\s+(\w+)$', 'i');
  IF m IS NOT NULL THEN
    RETURN contains_rank((SELECT string_agg(s[1], ' ')
                          FROM regexp_matches(txt, '<' || m[2] || '>(.*?)</' || m[2] || '>', 'gi') s),
                         m[1]);
  END IF;
  IF to_tsvector('english', txt) @@ phraseto_tsquery('english', q) THEN
    RETURN ts_rank(to_tsvector('english', txt), phraseto_tsquery('english', q));
  END IF;
  RETURN 0;
END
$$ LANGUAGE plpgsql;

-- SCORE(txt, label) is what the driver stand-in makes of SCORE(label): the score of txt
-- against the query that CONTAINS kept for that label in this session.
CREATE FUNCTION score(txt text, label integer) RETURNS integer AS $$
  SELECT ceil(contains_rank(txt, current_setting('contains.label' || label, true)) * 1000)::integer
$$ LANGUAGE sql;

-- Above 0 when txt matches q; the higher, the better it matches.
CREATE FUNCTION contains(txt text, q text, label integer) RETURNS integer AS $$
BEGIN
  PERFORM set_config('contains.label' || label, q, false);
  RETURN score(txt, label);
END
$$ LANGUAGE plpgsql;
