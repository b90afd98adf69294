-- Schema of the tracking-service stand-in (see TrackingService.java).
CREATE TABLE zones (
    zone_id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL
);
CREATE TABLE centers (
    center_id INT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    code VARCHAR(10),
    status VARCHAR(10) DEFAULT 'ACTIVE' NOT NULL,  -- ACTIVE or SLEEP
    kind INT DEFAULT 2 NOT NULL,          -- 1 hub / R.O., 2 center, 3 satellite point
    ro_id INT,                            -- the hub (R.O.) a center belongs to
    parent_id INT,                        -- the parent center of a satellite point
    zone_id INT REFERENCES zones,
    franchisee VARCHAR(100), address VARCHAR(200), address1 VARCHAR(100), address2 VARCHAR(100),
    pin_code VARCHAR(10), city VARCHAR(50), state VARCHAR(50), contact_person VARCHAR(100),
    phone VARCHAR(30), phone2 VARCHAR(30), mobile VARCHAR(30), mgr_phone VARCHAR(30), email VARCHAR(100)
);
CREATE TABLE parties (
    account_id INT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    center_id INT REFERENCES centers,
    opening_balance DECIMAL(12,2) DEFAULT 0 NOT NULL   -- debit positive
);
CREATE TABLE bookings (
    awb_no VARCHAR(20) PRIMARY KEY,
    booked_at TIMESTAMP NOT NULL,
    from_center_id INT NOT NULL REFERENCES centers,
    to_center_id INT NOT NULL REFERENCES centers,
    consignor VARCHAR(100), consignor_addr1 VARCHAR(100), consignor_addr2 VARCHAR(100), consignor_mobile VARCHAR(20),
    consignee VARCHAR(100), consignee_addr1 VARCHAR(100), consignee_addr2 VARCHAR(100), consignee_mobile VARCHAR(20),
    weight DECIMAL(10,3) DEFAULT 0, freight DECIMAL(12,2) DEFAULT 0, pod_charge DECIMAL(12,2) DEFAULT 0,
    del_charge DECIMAL(12,2) DEFAULT 0, ins_charge DECIMAL(12,2) DEFAULT 0, tax DECIMAL(12,2) DEFAULT 0,
    doc_type VARCHAR(20), product VARCHAR(50),
    account_id INT REFERENCES parties,    -- the credit customer; NULL for a cash booking
    login_type INT DEFAULT 1 NOT NULL,    -- 1 principle, 2 learning
    status VARCHAR(50) DEFAULT 'BOOKED' NOT NULL
);
CREATE TABLE tracking (
    id IDENTITY PRIMARY KEY,
    awb_no VARCHAR(20) NOT NULL REFERENCES bookings,
    job VARCHAR(50) NOT NULL,
    route VARCHAR(100),
    event_at TIMESTAMP NOT NULL,
    manifest VARCHAR(20), vehicle VARCHAR(20), user_name VARCHAR(50), remark VARCHAR(100),
    scan_weight DECIMAL(10,3)             -- the weight found at a transit scan
);
CREATE TABLE drs (
    drs_id INT PRIMARY KEY,
    drs_date DATE NOT NULL,
    center_id INT NOT NULL REFERENCES centers,
    delivery_boy VARCHAR(100),
    area VARCHAR(100)
);
CREATE TABLE drs_items (
    drs_id INT NOT NULL REFERENCES drs,
    awb_no VARCHAR(20) NOT NULL REFERENCES bookings,
    delivered_at TIMESTAMP,
    receiver VARCHAR(100), relation VARCHAR(50), status VARCHAR(50), remark VARCHAR(200),
    proof_image VARCHAR(1000000),                   -- Base64 image of the delivery proof
    PRIMARY KEY (drs_id, awb_no)
);
CREATE TABLE pickup_requests (
    request_id IDENTITY PRIMARY KEY,
    name VARCHAR(100) NOT NULL, phone VARCHAR(30) NOT NULL, goods VARCHAR(100) NOT NULL,
    weight VARCHAR(20) NOT NULL, address VARCHAR(200) NOT NULL, center VARCHAR(100) NOT NULL,
    requested_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE complaints (
    complaint_id IDENTITY PRIMARY KEY,
    awb_no VARCHAR(20) NOT NULL REFERENCES bookings,
    name VARCHAR(100) NOT NULL, phone VARCHAR(30) NOT NULL, message VARCHAR(500) NOT NULL,
    made_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE settings (
    min_version_code INT NOT NULL          -- app versions below this must update
);
INSERT INTO settings VALUES (1);
CREATE TABLE users (
    entry_id INT PRIMARY KEY,
    login_id VARCHAR(50) NOT NULL UNIQUE,
    password VARCHAR(50) NOT NULL,
    designation VARCHAR(30) NOT NULL,     -- Customer, RO USER, Company Owner, Branch Manager, Delivery Boy
    center_id INT REFERENCES centers,
    reference INT DEFAULT 0 NOT NULL,     -- the customer's account id
    access_pattern VARCHAR(20) DEFAULT '1111111111' NOT NULL,
    mobile VARCHAR(20),
    otp_status BOOLEAN DEFAULT FALSE NOT NULL,
    otp_code VARCHAR(10)
);
CREATE TABLE delivery_reasons (reason_id INT PRIMARY KEY, reason VARCHAR(100) NOT NULL);
CREATE TABLE products (name VARCHAR(50) PRIMARY KEY);
CREATE TABLE delivery_areas (
    area_id IDENTITY PRIMARY KEY,
    center_id INT NOT NULL REFERENCES centers,
    code VARCHAR(20) NOT NULL, name VARCHAR(100) NOT NULL
);
CREATE TABLE bills (
    bill_no VARCHAR(20) PRIMARY KEY,
    account_id INT NOT NULL REFERENCES parties,
    bill_date DATE NOT NULL, period_from DATE NOT NULL, period_to DATE NOT NULL,
    docs INT DEFAULT 0 NOT NULL,
    gross DECIMAL(12,2) DEFAULT 0 NOT NULL, discount DECIMAL(12,2) DEFAULT 0 NOT NULL, fuel DECIMAL(12,2) DEFAULT 0 NOT NULL,
    service_tax DECIMAL(12,2) DEFAULT 0 NOT NULL, cess DECIMAL(12,2) DEFAULT 0 NOT NULL,
    sgst DECIMAL(12,2) DEFAULT 0 NOT NULL, cgst DECIMAL(12,2) DEFAULT 0 NOT NULL, igst DECIMAL(12,2) DEFAULT 0 NOT NULL
);
CREATE TABLE payments (
    payment_id IDENTITY PRIMARY KEY,
    account_id INT NOT NULL REFERENCES parties,
    paid_on DATE NOT NULL,
    particulars VARCHAR(100),
    amount DECIMAL(12,2) NOT NULL,
    bill_no VARCHAR(20) REFERENCES bills,  -- the bill the payment settles, if any
    mode VARCHAR(20)
);
CREATE TABLE collections (
    collection_id IDENTITY PRIMARY KEY,
    center_id INT NOT NULL REFERENCES centers,
    collected_on DATE NOT NULL,
    kind VARCHAR(10) NOT NULL,            -- TOPAY, COD, OTHER collected; DEPOSIT paid in to the bank
    amount DECIMAL(12,2) NOT NULL,
    login_type INT DEFAULT 1 NOT NULL
);
CREATE TABLE signatures (
    awb_no VARCHAR(20) PRIMARY KEY,
    image VARCHAR(1000000) NOT NULL,      -- Base64 image of the receiver's signature
    center_id INT, reference INT,
    receiver VARCHAR(100), mobile VARCHAR(20),
    uploaded_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE center_locks (
    center_id INT PRIMARY KEY REFERENCES centers,
    days VARCHAR(30) NOT NULL,            -- back date days, daily report days, DRS scan pending days: "3,1,2"
    daily VARCHAR(100) NOT NULL,          -- 10 daily locks, "true,false,..."
    software VARCHAR(100) NOT NULL        -- 12 software locks
);
CREATE TABLE barcode_series (
    series_id IDENTITY PRIMARY KEY,
    center_id INT NOT NULL REFERENCES centers,
    booking_type CHAR(1) NOT NULL,        -- C cash, A account
    start_no BIGINT NOT NULL, end_no BIGINT NOT NULL,
    issued_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
