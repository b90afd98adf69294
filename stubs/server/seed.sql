-- Small seed data of the tracking-service stand-in, loaded by the start command.
INSERT INTO centers (center_id, name, kind, ro_id, franchisee, address, address1, address2, pin_code, city, state, contact_person, phone, mobile, email)
VALUES (1, 'SURAT HUB', 1, NULL, 'Shree Logistics', 'Plot 4', 'Ring Road', 'Udhna', '395002', 'Surat', 'Gujarat', 'Mr. Shah', '0261-1234567', '9800000003', 'surat@example.com'),
       (2, 'AHMEDABAD', 2, 1, 'Navrang Couriers', '12 CG Road', 'Navrangpura', '', '380009', 'Ahmedabad', 'Gujarat', 'Mr. Patel', '079-2640000', '9800000006', '');
INSERT INTO parties (account_id, name, center_id) VALUES (501, 'ABC TRADERS', 2);
INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, consignor, consignee, weight, freight, doc_type, product, status)
VALUES ('123456789012', TIMESTAMP '2026-12-10 10:30:00', 2, 1, 'ABC TRADERS', 'RAMESH PATEL', 1.5, 100, 'DOX', 'EXPRESS', 'DELIVERED');
INSERT INTO tracking (awb_no, job, route, event_at)
VALUES ('123456789012', 'BOOKED', 'AHMEDABAD', TIMESTAMP '2026-12-10 10:30:00'),
       ('123456789012', 'IN TRANSIT', 'AHMEDABAD-SURAT', TIMESTAMP '2026-12-10 18:00:00');
INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy) VALUES (5001, DATE '2026-12-11', 1, 'SURESH');
INSERT INTO drs_items (drs_id, awb_no, delivered_at, receiver, relation, status, remark)
VALUES (5001, '123456789012', TIMESTAMP '2026-12-11 11:15:00', 'RAMESH', 'SELF', 'DELIVERED', 'OK');
INSERT INTO users (entry_id, login_id, password, designation, center_id, reference, mobile)
VALUES (1, 'customer', 'customer', 'Customer', 2, 501, '9800000005'),
       (2, 'dboy', 'dboy', 'Delivery Boy', 1, 0, '9800000007');
INSERT INTO delivery_reasons VALUES (1, 'Door locked'), (2, 'Refused');
INSERT INTO products VALUES ('EXPRESS'), ('STANDARD');
