-- Schema b230_loader: tabelele borderoului D230 si functiile apelate de DbAccessImpl.
-- Fiecare functie intoarce mesajul (p_mesaj) si tipul erorii (p_tip: 0 ok, 2 eroare).
-- Borderoul si declaratia curente ale sesiunii se tin in b230_loader.borderou si b230_loader.declaratie.

CREATE SCHEMA IF NOT EXISTS b230_loader;

CREATE TABLE IF NOT EXISTS b230_loader.borderou230 (
  id serial PRIMARY KEY,
  luna text, an text, den text, cui text, nr_borderou text, data_borderou text, totalplata_a text,
  den_i text, cif_i text, adresa_i text, telefon_i text, fax_i text, email_i text,
  stare integer
);

CREATE TABLE IF NOT EXISTS b230_loader.declaratie230 (
  id serial PRIMARY KEY,
  id_borderou integer NOT NULL REFERENCES b230_loader.borderou230,
  nume_c text, initiala_c text, prenume_c text, adresa_c text, telefon_c text, cif_c text,
  fax_c text, email_c text, nr_poz text,
  suma text
);

CREATE TABLE IF NOT EXISTS b230_loader.entit (
  id serial PRIMARY KEY,
  id_declaratie integer NOT NULL REFERENCES b230_loader.declaratie230,
  bifa_entitate text, suma_entitate text, den_entitate text, cif_entitate text, cont_entitate text,
  valabilitate_distribuire text, procent text, acord text
);

CREATE OR REPLACE FUNCTION b230_loader.insert_borderou230_2020(OUT p_mesaj varchar, OUT p_tip integer,
  p_luna text, p_an text, p_den text, p_cui text, p_nr_borderou text, p_data_borderou text, p_totalplata_a text,
  p_den_i text, p_cif_i text, p_adresa_i text, p_telefon_i text, p_fax_i text, p_email_i text)
AS $$
DECLARE
  v_id integer;
BEGIN
  INSERT INTO b230_loader.borderou230 (luna, an, den, cui, nr_borderou, data_borderou, totalplata_a,
                                       den_i, cif_i, adresa_i, telefon_i, fax_i, email_i)
  VALUES (p_luna, p_an, p_den, p_cui, p_nr_borderou, p_data_borderou, p_totalplata_a,
          p_den_i, p_cif_i, p_adresa_i, p_telefon_i, p_fax_i, p_email_i)
  RETURNING id INTO v_id;
  PERFORM set_config('b230_loader.borderou', v_id::text, false);
  p_tip := 0;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.insert_declaratie230_2020(OUT p_mesaj varchar, OUT p_tip integer,
  p_nume_c text, p_initiala_c text, p_prenume_c text, p_adresa_c text, p_telefon_c text, p_cif_c text,
  p_fax_c text, p_email_c text, p_nr_poz text)
AS $$
DECLARE
  v_id integer;
BEGIN
  INSERT INTO b230_loader.declaratie230 (id_borderou, nume_c, initiala_c, prenume_c, adresa_c, telefon_c,
                                         cif_c, fax_c, email_c, nr_poz)
  VALUES (current_setting('b230_loader.borderou')::integer, p_nume_c, p_initiala_c, p_prenume_c, p_adresa_c,
          p_telefon_c, p_cif_c, p_fax_c, p_email_c, p_nr_poz)
  RETURNING id INTO v_id;
  PERFORM set_config('b230_loader.declaratie', v_id::text, false);
  p_tip := 0;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.insert_entit_2020(OUT p_mesaj varchar, OUT p_tip integer,
  p_bifa_entitate text, p_suma_entitate text, p_den_entitate text, p_cif_entitate text, p_cont_entitate text,
  p_valabilitate_distribuire text, p_procent text, p_acord text)
AS $$
BEGIN
  INSERT INTO b230_loader.entit (id_declaratie, bifa_entitate, suma_entitate, den_entitate, cif_entitate,
                                 cont_entitate, valabilitate_distribuire, procent, acord)
  VALUES (current_setting('b230_loader.declaratie')::integer, p_bifa_entitate, p_suma_entitate, p_den_entitate,
          p_cif_entitate, p_cont_entitate, p_valabilitate_distribuire, p_procent, p_acord);
  p_tip := 0;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.updatedeclaratie230(OUT p_mesaj varchar, OUT p_tip integer,
  p_cif_c text, p_suma text)
AS $$
BEGIN
  UPDATE b230_loader.declaratie230 SET suma = p_suma
  WHERE id_borderou = current_setting('b230_loader.borderou')::integer AND cif_c = p_cif_c;
  p_tip := 0;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.test_cnp(OUT p_mesaj varchar, OUT p_tip integer, p_cnp text)
AS $$
DECLARE
  v_borderou integer := current_setting('b230_loader.borderou')::integer;
BEGIN
  p_tip := 0;
  IF EXISTS (SELECT 1 FROM b230_loader.declaratie230 d
               JOIN b230_loader.borderou230 b ON b.id = d.id_borderou
             WHERE d.cif_c = p_cnp AND b.id <> v_borderou
               AND b.an = (SELECT an FROM b230_loader.borderou230 WHERE id = v_borderou)) THEN
    p_mesaj := 'CNP ' || p_cnp || ' apare deja intr-un alt borderou pe acelasi an';
    p_tip := 2;
  END IF;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.validari_finale(OUT p_mesaj varchar, OUT p_tip integer)
AS $$
DECLARE
  v_borderou integer := current_setting('b230_loader.borderou')::integer;
  v_numar    bigint;
  v_total    text;
BEGIN
  p_tip := 0;
  SELECT count(*) INTO v_numar FROM b230_loader.declaratie230 WHERE id_borderou = v_borderou;
  SELECT totalplata_a INTO v_total FROM b230_loader.borderou230 WHERE id = v_borderou;
  IF v_total IS DISTINCT FROM v_numar::text THEN
    p_mesaj := 'numarul declaratiilor incarcate (' || v_numar || ') difera de totalPlata_A ('
               || coalesce(v_total, '') || ')';
    p_tip := 2;
  END IF;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION b230_loader.end_declaratie(OUT p_mesaj varchar, OUT p_tip integer, p_err integer)
AS $$
BEGIN
  UPDATE b230_loader.borderou230 SET stare = p_err
  WHERE id = current_setting('b230_loader.borderou')::integer;
  p_tip := 0;
END $$ LANGUAGE plpgsql;
