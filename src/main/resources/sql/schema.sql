-- Tables, view and procedure that SqlCreditRepository and SqlProjectSettingsRepository use.

CREATE TABLE ProjectCredits (
    ProjectId int NOT NULL PRIMARY KEY,
    Credits   int NOT NULL
);
GO

CREATE VIEW vProjectCreditsCurrentState AS
SELECT ProjectId,
       CAST(CASE WHEN Credits > 0 THEN 1 ELSE 0 END AS bit) AS HasCredits
FROM ProjectCredits;
GO

-- ProcessingTypeId: -1 Rollback, 1 Full, 2 EventTriggering
CREATE TABLE ProjectRecordingConfiguration (
    ProjectId            int   NOT NULL PRIMARY KEY,
    SubscriberId         int   NOT NULL,
    ProcessingTypeId     int   NOT NULL,
    RecordingRatio       float NOT NULL,
    EnforceAllSensitive  bit   NOT NULL,
    AllowPcRecording     bit   NOT NULL,
    AllowMobileRecording bit   NOT NULL
);
GO

-- @ProjectIds and @Credits are comma-separated lists paired by position ('7,9' and '3,1' deduct
-- 3 credits from project 7 and 1 from project 9).
CREATE PROCEDURE spUpdateProjectCreditsByString
    @ProjectIds nvarchar(max),
    @Credits    nvarchar(max)
AS
BEGIN
    SET NOCOUNT ON;
    SET XACT_ABORT ON;
    DECLARE @ids nvarchar(max) = @ProjectIds, @crs nvarchar(max) = @Credits;
    DECLARE @i int, @j int;
    BEGIN TRAN;
    WHILE LEN(@ids) > 0 AND LEN(@crs) > 0
    BEGIN
        SET @i = CHARINDEX(N',', @ids + N',');
        SET @j = CHARINDEX(N',', @crs + N',');
        UPDATE ProjectCredits
           SET Credits = Credits - CAST(LEFT(@crs, @j - 1) AS int)
         WHERE ProjectId = CAST(LEFT(@ids, @i - 1) AS int);
        SET @ids = SUBSTRING(@ids, @i + 1, LEN(@ids));
        SET @crs = SUBSTRING(@crs, @j + 1, LEN(@crs));
    END
    COMMIT TRAN;
END
GO
