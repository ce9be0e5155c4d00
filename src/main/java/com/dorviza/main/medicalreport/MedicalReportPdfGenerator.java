/*
 * Renders a multi-page PDF medical report from the local database and saves it in the app's
 * private storage. The constructor may first capture the weight chart as a bitmap, then runs
 * generate, which opens the file and calls the section writers in a fixed order. The section
 * writers share one mutable layout state: the current page, its number, the page format and an x/y
 * cursor in points. Each writer reads cursorY, calls breakPageIfNeeded before drawing blocks that
 * may not fit, and moves the cursor down. A successful run also stores a MedicalReport row naming
 * the file; a failed run deletes the partial file and shows a toast.
 */
package com.dorviza.main.medicalreport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.dorviza.main.BuildConfig;
import com.dorviza.main.R;
import com.dorviza.main.common.apphandler.AppDelegate;
import com.dorviza.main.common.misc.Tools;
import com.dorviza.main.common.regions.DisplayAffectedRegions;
import com.dorviza.main.datamodel.Contact;
import com.dorviza.main.datamodel.DaoSession;
import com.dorviza.main.datamodel.Height;
import com.dorviza.main.datamodel.MedicalReport;
import com.dorviza.main.datamodel.MedicalReportDao;
import com.dorviza.main.datamodel.Part;
import com.dorviza.main.datamodel.PartNames;
import com.dorviza.main.datamodel.PartNamesDao;
import com.dorviza.main.datamodel.ProfileMedical;
import com.dorviza.main.datamodel.ProfileMedicalDao;
import com.dorviza.main.datamodel.ProfileMedicalGenetic;
import com.dorviza.main.datamodel.ProfileMedicalGoal;
import com.dorviza.main.datamodel.ProfileMedicalGoalDao;
import com.dorviza.main.datamodel.ProfileMedicalPart;
import com.dorviza.main.datamodel.Test;
import com.dorviza.main.datamodel.Treatment;
import com.dorviza.main.datamodel.TreatmentFrequency;
import com.dorviza.main.datamodel.TreatmentFrequencyDao;
import com.dorviza.main.datamodel.TreatmentTest;
import com.dorviza.main.datamodel.TreatmentTestDao;
import com.dorviza.main.datamodel.User;
import com.dorviza.main.datamodel.Vaccine;
import com.dorviza.main.datamodel.VaccineDao;
import com.dorviza.main.datamodel.WallEntry;
import com.dorviza.main.datamodel.WallEntryDao;
import com.dorviza.main.datamodel.Weight;
import com.dorviza.main.wall.wallcells.wallcellsholder.GraphView;
import com.db.chart.view.LineChartView;
import com.pdfjet.A4;
import com.pdfjet.Border;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.Color;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextBox;
import com.pdfjet.TextLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Single-use renderer: building an instance starts generation, either at once or after the next
 * layout pass of the chart view, and then finishes the parent activity.
 */
public class MedicalReportPdfGenerator {

    /**
     * Which report sections the user chose, keyed by section; each put*Data method gets its own
     * flag and draws nothing when it is false.
     */
    private HashMap<AddMedicalReportActivity.Section, Boolean> sectionHashMap;
    private LineChartView graph;
    /**
     * Snapshot of the chart view, set only inside the pre-draw listener; the weight section turns
     * it into the PDF graph image.
     */
    private Bitmap graphBitmap;
    private Context context;
    private Activity parentActivity;
    private DaoSession daoSession;
    /**
     * The single user row, read once here; its language, weight unit and PDF format drive
     * formatting and layout.
     */
    private User user;
    /**
     * Separator placed between a label and its value: ": " when the user's language is 0, and " :
     * " for any other language value.
     */
    private String dotSpacer;
    private GraphView graphView;

    // PDFjet members
    private PDF pdf;
    private Image graphImage;
    /**
     * Page that every draw call targets; breakPageIfNeeded replaces it, so hold no older reference
     * across a page break.
     */
    private Page currentPage;
    /**
     * Printed in the footer by drawHeaderAndFooter, and incremented on each page break before the
     * new footer is drawn.
     */
    private int currentPageNumber = 1;  // page 1 is first page
    private Font defaultFont;
    /**
     * Cursor in PDF points with y growing down the page; margin keeps content 30 points from each
     * edge and spaceBetweenSections is the gap added after most blocks.
     */
    private int cursorX, cursorY, margin = 30, spaceBetweenSections = 20;
    /**
     * Page size array from PDFjet: index 0 is the width and index 1 is the height, e.g. 595 by 842
     * points for A4 portrait.
     */
    private float[] currentFormat;

    /**
     * Builds the chart's data off screen and decides when to render: with no weight entries there
     * is no graph to capture, so the PDF is made at once; otherwise rendering waits until the
     * chart has been measured.
     */
    public MedicalReportPdfGenerator(Activity activity, Context ctx, HashMap<AddMedicalReportActivity.Section, Boolean> sectionHashMap, LineChartView graph) {
        this.parentActivity = activity;
        this.context = ctx;
        this.sectionHashMap = sectionHashMap;
        daoSession = ((AppDelegate)context.getApplicationContext()).getSession();
        user = daoSession.getUserDao().queryBuilder().unique();

        // Read here and reused by every label line in the report.
        dotSpacer = user.getLanguage() == 0 ? ": " : " : ";

        this.graph = graph;
        graphView = new GraphView(context, user.getWeightUnit(), this.graph, null, null, null);
        graphView.createGraph(null);
        graphView.attach();

        // With zero weights the weight section prints "no data" and never reads graphBitmap, so
        // nothing needs to be captured first.
        if (graphView.getWeightListSize() == 0) {
            generate();
            parentActivity.finish();
        } else {
            // Pre-draw fires after layout, when getMeasuredWidth and getMeasuredHeight hold real
            // sizes; before that they can be 0 and createBitmap would reject them.
            this.graph.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    graph.setDrawingCacheEnabled(true);
                    // Draws the laid-out chart into an offscreen ARGB bitmap of its measured size,
                    // which the weight section later encodes as PNG.
                    graphBitmap = Bitmap.createBitmap(graph.getMeasuredWidth(), graph.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(graphBitmap);
                    graph.draw(canvas);
                    graph.setDrawingCacheEnabled(false);

                    // Removed before generating so the report is built once, even though the view
                    // will keep drawing.
                    graph.getViewTreeObserver().removeOnPreDrawListener(this);

                    // generate runs on the UI thread inside the draw pass, and the activity is
                    // finished whether the result is true or false.
                    generate();
                    parentActivity.finish();
                    return true;
                }
            });
        }
    }

    /**
     * Only user-facing sign of failure; generate also returns false.
     */
    private void generationFailed() {
        Toast.makeText(context, R.string.pdg_generation_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Names the file after the current local time to the second, with an AM/PM marker, using US
     * locale so the digits and marker stay ASCII.
     */
    private String generatePDFName() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_aa", Locale.US);
        String date = df.format(c.getTime());

        return "MedicalReport_" + date + ".pdf";
    }

    /**
     * Decodes a drawable resource, re-encodes it as lossless PNG for PDFjet, scales it to exactly
     * width by height points whatever its pixel size, draws it on the current page and returns it.
     */
    private Image displayDrawable(int drawableId, float posX, float posY, float width, float height) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();
        Image img = new Image(pdf, new ByteArrayInputStream(imageInByte), ImageType.PNG);
        img.setPosition(posX, posY);
        // Scale factors are target over natural size, e.g. a 200 by 40 image placed at 57 by 10 is
        // scaled by 0.285 and 0.25.
        img.scaleBy(width / img.getWidth(), height / img.getHeight());
        img.drawOn(currentPage);

        return img;
    }

    /**
     * Records the finished file by name and creation time; generate calls it only after the PDF
     * has been flushed and closed.
     */
    private void insertMedicalReport(String pdfName) {
        MedicalReport medicalReport = new MedicalReport();
        medicalReport.setName(pdfName);
        medicalReport.setDate(Calendar.getInstance().getTime());

        MedicalReportDao medicalReportDao = daoSession.getMedicalReportDao();
        medicalReportDao.insertOrReplace(medicalReport);
    }

    /**
     * Writes the whole report; returns true on success, or false after removing the partial file.
     * Sections share the cursor, so their call order is the top-to-bottom order in the PDF.
     */
    public boolean generate() {

        // Generate name & open file
        String pdfName  = generatePDFName();
        FileOutputStream fos = null;
        try {
            // Private app storage, so the file name alone finds it again later through the same
            // Context.
            fos = context.openFileOutput(pdfName, Context.MODE_PRIVATE);

            pdf = new PDF(fos);

            // inits
            defaultFont = new Font(pdf, CoreFont.HELVETICA);
            defaultFont.setSize(14f);
            // PDF format 0 selects A4 portrait; any other value selects US Letter portrait.
            currentFormat = (user.getPdfFormat() == 0) ? A4.PORTRAIT : Letter.PORTRAIT;
            currentPage = new Page(pdf, currentFormat);
            cursorX = margin;
            cursorY = margin;

            // sections & pagination
            initTitle();
            // Page 1's header and footer are drawn here; later pages get theirs from
            // breakPageIfNeeded.
            drawHeaderAndFooter();
            putProfileData(sectionHashMap.get(AddMedicalReportActivity.Section.Profile));
            putWeightHeightData(sectionHashMap.get(AddMedicalReportActivity.Section.WeightHeight));
            putAffectedRegionsData(sectionHashMap.get(AddMedicalReportActivity.Section.AffectedRegions));
            putTestsData(sectionHashMap.get(AddMedicalReportActivity.Section.Tests));
            putVaccinesData(sectionHashMap.get(AddMedicalReportActivity.Section.Vaccines));
            putTreatmentsData(sectionHashMap.get(AddMedicalReportActivity.Section.Treatments));
            putContactData(sectionHashMap.get(AddMedicalReportActivity.Section.Contacts));

            // push file
            pdf.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            // Removes the half-written file so a broken PDF is never left behind or recorded.
            context.deleteFile(pdfName);
            generationFailed();
            return false;
        }

        // Reached only on success, so the database only lists files that were fully written.
        insertMedicalReport(pdfName);

        return true;
    }

    /**
     * Draws the 50-point logo at the top-left margin and the app name beside it, then moves the
     * cursor below both.
     */
    private void initTitle() throws Exception {
        Image icon = displayDrawable(R.drawable.pdf_logo, margin, margin, 50, 50);
        icon.drawOn(currentPage);

        Font mainTitleFont = new Font(pdf, CoreFont.HELVETICA);
        mainTitleFont.setSize(25f);
        TextLine tl = new TextLine(mainTitleFont, context.getString(R.string.app_name));
        // 70 points right of the margin clears the 50-point logo plus a 20-point gap; +35 sets the
        // baseline near the logo's vertical middle.
        tl.setPosition(margin + 70, margin + 35);
        tl.drawOn(currentPage);

        // With margin 30 the cursor moves from y 30 to y 100, just under the title block.
        cursorY += spaceBetweenSections + 50;
    }

    /**
     * Draws per-page decoration: a small logo at top right, app name, export date and page number
     * at bottom left and right, and a row of partner logos in the footer.
     */
    private void drawHeaderAndFooter() throws Exception {
        // DORVIZA logo
        Image dorvizaLogo = displayDrawable(R.drawable.logo_dorviza_black, currentFormat[0] - margin - 57, margin + 20, 57, 10);
        dorvizaLogo.drawOn(currentPage);

        // Page and date
        Font numberFont = new Font(pdf, CoreFont.HELVETICA);
        numberFont.setSize(11f);
        TextLine tl = new TextLine(numberFont, context.getString(R.string.app_name));
        // Two footer lines, 15 points apart, end at height - margin, e.g. baselines 797 and 812 on
        // an 842-point A4 page.
        tl.setPosition(margin, currentFormat[1] - margin - 15);
        tl.drawOn(currentPage);
        tl = new TextLine(numberFont, context.getString(R.string.export) + " - " + Tools.formatDate(context, Calendar.getInstance().getTime()));
        tl.setPosition(margin, currentFormat[1] - margin);
        tl.drawOn(currentPage);
        tl = new TextLine(numberFont, "Page " + currentPageNumber);
        tl.setTextDirection(1);
        tl.setPosition(currentFormat[0] - margin - 50, currentFormat[1] - margin - 10);
        tl.drawOn(currentPage);

        // foundations logos
        if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
            // Three 60-point logos spaced 80 points apart (60 wide plus a 20 gap): x 260, 340 and
            // 420.
            Image pa = displayDrawable(R.drawable.logo_paab, margin + 210 + spaceBetweenSections, currentFormat[1] - margin - 30, 60, 26);
            pa.drawOn(currentPage);
            Image cr = displayDrawable(R.drawable.logo_crohn, margin + 210 + spaceBetweenSections + 60 + spaceBetweenSections, currentFormat[1] - margin - 30, 60, 28);
            cr.drawOn(currentPage);
            Image imc = displayDrawable(R.drawable.logo_imc, margin + 210 + spaceBetweenSections + (spaceBetweenSections + 60) * 2, currentFormat[1] - margin - 30, 60, 26);
            imc.drawOn(currentPage);
        } else {
            // Four logos spaced 70 points apart: x 260, 330, 400 and 470, with y shifted per logo
            // so differing heights sit on a similar bottom line.
            Image ca = displayDrawable(R.drawable.logo_capa, margin + 210 + spaceBetweenSections, currentFormat[1] - margin - 27, 60, 20);
            ca.drawOn(currentPage);
            Image ars = displayDrawable(R.drawable.logo_arthritis_society, margin + 210 + spaceBetweenSections + 70, currentFormat[1] - margin - 45, 60, 43);
            ars.drawOn(currentPage);
            Image pa = displayDrawable(R.drawable.logo_paab, margin + 210 + spaceBetweenSections + 140, currentFormat[1] - margin - 30, 60, 26);
            pa.drawOn(currentPage);
            Image imc = displayDrawable(R.drawable.logo_imc, margin + 210 + spaceBetweenSections + 210, currentFormat[1] - margin - 30, 60, 26);
            imc.drawOn(currentPage);
        }
    }

    /**
     * Draws an underlined bold section heading, with an optional 30-point icon to its left; an
     * icon id of 0 means text only.
     */
    private void putSectionTitle(String title, int iconResId) throws Exception {
        // pagination
        breakPageIfNeeded(spaceBetweenSections + 30);

        Font titleFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
        titleFont.setSize(12f);

        // Icon form: icon at the cursor, text 40 points right with baseline 20 down, then the
        // cursor moves down 50 and returns to the left margin.
        if (iconResId != 0) {
            displayDrawable(iconResId, cursorX, cursorY, 30, 30);
            cursorX += 40;
            TextLine tl = new TextLine(titleFont, title);
            tl.setPosition(cursorX, cursorY + 20);
            tl.setUnderline(true);
            tl.drawOn(currentPage);
            cursorX = margin;
            cursorY += spaceBetweenSections + 30;
        } else {
            TextLine tl = new TextLine(titleFont, title);
            tl.setPosition(cursorX, cursorY + 10);
            tl.setUnderline(true);
            tl.drawOn(currentPage);
            cursorX = margin;
            // Text-only form, used for subheadings: baseline 10 down, cursor moves 30 points.
            cursorY += spaceBetweenSections + 10;
        }
    }

    /**
     * Starts a new page when a block of the given height would run past the footer area; callers
     * pass their expected height before drawing.
     */
    private void breakPageIfNeeded(int size) throws Exception {
        // Limit is height - margin - 35, e.g. 777 on A4. At cursorY 760 with size 50, 810 > 777,
        // so a new page starts.
        if ((cursorY + size) > (currentFormat[1] - margin - 35)) {
            currentPage = new Page(pdf, currentFormat);
            currentPageNumber++;
            drawHeaderAndFooter();
            cursorX = margin;
            // Continuation pages have no title block, so content starts at y 80, below the header
            // logo drawn at y 50 to 60.
            cursorY = margin + 50;
        }
    }

    /**
     * Placeholder line for an empty section; moves the cursor by 30 points like a text-only
     * heading.
     */
    private void noData() throws Exception {
        TextLine tl = new TextLine(defaultFont, context.getString(R.string.nodata));
        tl.setPosition(cursorX, cursorY + 10);
        tl.drawOn(currentPage);
        cursorY += spaceBetweenSections + 10;
    }

    /**
     * Maps stored relative codes 0 to 8 to localized labels; any other code yields an empty string
     * instead of failing.
     */
    private String getRelative(int relativeId) {
        String relativeName = "";
        switch (relativeId) {
            case 0 : // father
                relativeName = context.getString(R.string.father);
                break;
            case 1 : // mother
                relativeName = context.getString(R.string.mother);
                break;
            case 2 : // grand father
                relativeName = context.getString(R.string.grand_father);
                break;
            case 3 : // grand mother
                relativeName = context.getString(R.string.grand_mother);
                break;
            case 4 : // uncle
                relativeName = context.getString(R.string.uncle);
                break;
            case 5 : // aunt
                relativeName = context.getString(R.string.aunt);
                break;
            case 6 : // brother
                relativeName = context.getString(R.string.brother);
                break;
            case 7 : // sister
                relativeName = context.getString(R.string.sister);
                break;
            case 8 : // other
                relativeName = context.getString(R.string.other);
                break;
        }

        return relativeName;
    }

    /**
     * Draws the profile as two bordered side-by-side columns: identity, smoking and diagnoses on
     * the left; goals, family history, conditions and cancers on the right.
     */
    private void putProfileData(Boolean checked) throws Exception {
        if (checked) {
            putSectionTitle(context.getString(R.string.profile), R.drawable.icon_profile);

            // user params
            User user = daoSession.getUserDao().loadAll().get(0);
            String leftParagraph = "";
            leftParagraph += context.getString(R.string.name) + dotSpacer + (user.getName() == null ? "" : user.getName()) + "\n";
            leftParagraph += context.getString(R.string.surname) + dotSpacer + (user.getSurname() == null ? "" : user.getSurname()) + "\n";
            leftParagraph += context.getString(R.string.birthdate) + dotSpacer + (user.getBirthdate() == null ? "" : Tools.formatDate(context, user.getBirthdate())) + "\n";

            String sex;
            // Sex 1 is shown as female and any other non-null value as male; null leaves the value
            // blank.
            if (user.getSex() == null) {
                sex = "";
            } else {
                if (user.getSex() == 1)
                    sex = context.getString(R.string.female);
                else
                    sex = context.getString(R.string.male);
            }

            leftParagraph += context.getString(R.string.sex) + dotSpacer + sex + "\n";
            leftParagraph += context.getString(R.string.mail) + dotSpacer + (user.getEmail() == null ? "" : user.getEmail()) + "\n";
            leftParagraph += context.getString(R.string.province) + dotSpacer + (user.getProvince() == null ? "" : user.getProvince()) + "\n";

            // smoking habits
            ProfileMedical pm = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("smoke")).unique();
            if (pm != null) {
                if (pm.getValue()) {
                    leftParagraph += context.getString(R.string.do_you_smoke) + dotSpacer + context.getString(R.string.yes) + "\n";
                    leftParagraph += context.getString(R.string.planned_stop_date) + dotSpacer + Tools.formatDate(context, pm.getDate()) + "\n";
                } else {
                    leftParagraph += context.getString(R.string.do_you_smoke) + dotSpacer + context.getString(R.string.no)+ "\n";
                }
            }

            // disease diagnosis
            HashMap<ProfileMedical, String> profileMedicalsTmp = new HashMap<>();
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("crohn")).unique(), context.getString(R.string.crohn_s_disease));
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("ulcerativecolitis")).unique(), context.getString(R.string.ulcerative_colitis));
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("indeterminatecolitis")).unique(), context.getString(R.string.indeterminate_colitis));
            String results = "";
            for (Map.Entry<ProfileMedical, String> entry : profileMedicalsTmp.entrySet()) {
                if (entry.getKey() == null) continue;

                if (entry.getKey().getValue()) {
                    results += entry.getValue() + ", ";
                }
            }
            // Turns the trailing ", " into a period, e.g. "A, B, " becomes "A, B."; an empty
            // result stays empty.
            if (results.length() > 0) results = results.substring(0, results.length()-2) + ".";
            leftParagraph += context.getString(R.string.disease_diagnosis) + dotSpacer + results + "\n";

            // perianal involvment
            profileMedicalsTmp.clear();
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("abscess")).unique(), context.getString(R.string.abscess));
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("skin")).unique(), context.getString(R.string.skin));
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("fissure")).unique(), context.getString(R.string.fissure));
            profileMedicalsTmp.put(daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq("fistulae")).unique(), context.getString(R.string.fistulae));
            results = "";
            for (Map.Entry<ProfileMedical, String> entry : profileMedicalsTmp.entrySet()) {
                if (entry.getKey() == null) continue;

                if (entry.getKey().getValue()) {
                    results += entry.getValue() + ", ";
                }
            }
            if (results.length() > 0) results = results.substring(0, results.length()-2) + ".";
            leftParagraph += context.getString(R.string.perianal_involvement) + dotSpacer + results + "\n";

            // personal objective
            String rightParagraph = "";
            ProfileMedicalGoal pmgTmp;
            // Each goal text is looked up by name; a missing row prints the label with an empty
            // value.
            pmgTmp = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("personalobjective")).unique();
            results = "";
            if (pmgTmp != null) {
                results = pmgTmp.getText();
            }
            rightParagraph += context.getString(R.string.personal_objective) + dotSpacer + results + "\n";

            // allergies
            pmgTmp = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("allergies")).unique();
            results = "";
            if (pmgTmp != null) {
                results = pmgTmp.getText();
            }
            rightParagraph += context.getString(R.string.allergies_and_food_intolerances) + dotSpacer + results + "\n";

            // drugs insurance
            pmgTmp = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("prescription")).unique();
            results = "";
            if (pmgTmp != null) {
                results = pmgTmp.getText();
            }
            rightParagraph += context.getString(R.string.drug_insurance) + dotSpacer + results + "\n";

            // family history
            List<ProfileMedicalGenetic> profileMedicalGeneticList = daoSession.getProfileMedicalGeneticDao().queryBuilder().list();
            String familyHistory = context.getString(R.string.family_medical_history) + dotSpacer;
            if (profileMedicalGeneticList != null) {
                // In this build the stored disease text is printed as is; in other builds it is a
                // string resource name resolved to a localized label.
                if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                    for (ProfileMedicalGenetic geneticDisease : profileMedicalGeneticList) {
                        familyHistory += geneticDisease.getGeneticDisease() + " (" + getRelative(geneticDisease.getRelative()) + ") ";
                    }
                } else {
                    for (ProfileMedicalGenetic geneticDisease : profileMedicalGeneticList) {
                        familyHistory += context.getString(Tools.getStringIdentifier(context, geneticDisease.getGeneticDisease())) + " (" + getRelative(geneticDisease.getRelative()) + ") ";
                    }
                }
            }
            rightParagraph += familyHistory + "\n";

            // medical conditions
            List<String> medicalConditionsTmp = Arrays.asList("mouth sores", "erythema nodosum", "pyoderma gangrenosum", "psoriasis", "swollen joints", "ankylosing spondylitis", "primary sclerosing cholangitis", "autoimmune hepatitis", "iritis", "uveitis", "cataract");
            ProfileMedical pmTmp;
            results = "";
            for (String medicalConditionTmp : medicalConditionsTmp) {
                pmTmp = daoSession.getProfileMedicalDao().queryBuilder().where(ProfileMedicalDao.Properties.Key.eq(medicalConditionTmp)).unique();
                if (pmTmp == null) continue;
                if (pmTmp.getValue()) {
                    results += context.getString(Tools.getStringIdentifier(context, pmTmp.getKey().replace(' ', '_'))) + ", ";
                }
            }
            // Free text from the "other" goal is appended after the checked conditions, but only
            // when it is non-empty.
            pmgTmp = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("other")).unique();
            if (pmgTmp != null && pmgTmp.getText() != null) {
                if (pmgTmp.getText().length() > 0) {
                    results += pmgTmp.getText() + ", ";
                }
            }
            if (results.length() > 0) results = results.substring(0, results.length()-2) + ".";
            rightParagraph += context.getString(R.string.medical_conditions) + dotSpacer + results + "\n";

            // cancers
            pmgTmp = daoSession.getProfileMedicalGoalDao().queryBuilder().where(ProfileMedicalGoalDao.Properties.Name.eq("cancer")).unique();
            results = "";
            if (pmgTmp != null) {
                results = pmgTmp.getText();
            }
            rightParagraph += context.getString(R.string.cancer) + dotSpacer + results + "\n";

            // add everything to the PDF
            float leftWidth = (currentFormat[0] - margin * 2) / 2f;
            TextBox left = new TextBox(defaultFont);
            left.setText(leftParagraph);
            left.setPosition(cursorX, cursorY);
            left.setWidth(leftWidth);
            left.setMargin(10f);
            left.setBorder(Border.LEFT, false);
            left.setBorder(Border.RIGHT, false);
            left.setBorder(Border.TOP, false);
            left.setBorder(Border.BOTTOM, false);
            float[] leftPos = left.drawOn(currentPage);
            // The same TextBox is reused for the right column; its height is reset so the right
            // paragraph is sized by its own lines and not by the left one.
            left.setText(rightParagraph);
            left.setPosition(cursorX + leftWidth, cursorY);
            left.setHeight(0f);
            float[] rightPos = left.drawOn(currentPage);

            // drawOn returns the box's bottom-left point, so index 1 is its bottom y; the frame
            // height is the lower of both bottoms minus the top, plus 20 points.
            float max = Math.max(leftPos[1], rightPos[1]) - cursorY + 20f;
            Box box = new Box();
            box.setPosition(cursorX, cursorY);
            // Both frames use the same height, so the columns line up even when one text is
            // longer.
            box.setSize(leftWidth, max);
            box.setLineWidth(1f);
            box.setColor(Color.gray);
            box.drawOn(currentPage);

            box.setPosition(cursorX + leftWidth, cursorY);
            box.drawOn(currentPage);

            // padding
            cursorY += spaceBetweenSections + max;
            breakPageIfNeeded(200);
        }
    }

    /**
     * Body cell with 2-point padding; width is the printable width split evenly, e.g. 535 / 3 ≈
     * 178.3 points for three columns on A4.
     */
    private Cell simpleCell(String text, int cellsPerLine) throws Exception {
        Cell cell = new Cell(defaultFont, text);
        cell.setTopPadding(2f);
        cell.setBottomPadding(2f);
        cell.setLeftPadding(2f);
        cell.setRightPadding(2f);
        cell.setWidth((currentFormat[0] - margin * 2) / cellsPerLine);

        return cell;
    }

    /**
     * Same sizing as simpleCell but built as a MultipleLineCell, used for text that may need to
     * wrap, such as comments and region lists.
     */
    private Cell multipleLineCell(String text, int cellsPerLine) throws Exception {
        Cell cell = new MultipleLineCell(defaultFont, text, 23);
        cell.setTopPadding(2f);
        cell.setBottomPadding(2f);
        cell.setLeftPadding(2f);
        cell.setRightPadding(2f);
        cell.setWidth((currentFormat[0] - margin * 2) / cellsPerLine);

        return cell;
    }

    /**
     * A simpleCell with a 12-point bold font, used for each table's first row.
     */
    private Cell headerCell(String text, int cellsPerLine) throws Exception {
        Cell cell = simpleCell(text, cellsPerLine);
        Font font = new Font(pdf, CoreFont.HELVETICA_BOLD);
        font.setSize(12f);
        cell.setFont(font);

        return cell;
    }

    /**
     * Estimates table height as the sum, over rows, of each row's tallest cell height, rounded to
     * whole points.
     */
    private int getTableSize(List<List<Cell>> table) {
        int result = 0;

        int maxInCell;
        for (List<Cell> line : table) {
            maxInCell = 0;
            for (Cell cell : line) {
                if (cell.getHeight() > maxInCell) {
                    maxInCell = Math.round(cell.getHeight());
                }
            }
            result += maxInCell;
        }

        return result;
    }

    /**
     * Draws a table that may span pages: each pass draws as many rows as fit, moves the cursor
     * below them, and repeats on the next page while rows remain.
     */
    private void drawTableData(List<List<Cell>> tableData) throws Exception {
        Table table = new Table();
        table.setData(tableData);

        // Stops rows margin + 40 points above the page bottom, i.e. at 70 points, clear of the
        // footer text and logos.
        table.setBottomMargin(margin + 40);
        // Measured once for the whole table and passed to breakPageIfNeeded on each pass, not just
        // for the rows still left.
        int size = getTableSize(tableData);
        while (true) {
            table.setLocation(cursorX, cursorY);
            Point p = table.drawOn(currentPage);
            // The point drawOn returns is below the last drawn row; the cursor continues from
            // there.
            cursorY = (int) p.getY() + spaceBetweenSections;

            if (!table.hasMoreData())
                break;

            // Opens the next page, if the cursor is near the bottom, before the remaining rows are
            // drawn on it.
            breakPageIfNeeded(size);
        }
    }

    /**
     * Weight then height, each as a date / value / comment table; the weight part also embeds the
     * chart captured by the constructor.
     */
    private void putWeightHeightData(Boolean checked) throws Exception {
        if (checked) {

            /* -------------------------------WEIGHT---------------------------------- */
            putSectionTitle(context.getString(R.string.weight), R.drawable.icon_wall_weight);

            // Indexed by the user's weight unit: 0 is kilograms and 1 is pounds.
            List<String> weightUnits = Arrays.asList(context.getString(R.string.kg), context.getString(R.string.lb));
            User user = daoSession.getUserDao().queryBuilder().unique();
            int unit = user.getWeightUnit();
            List<Weight> weightsTmp = daoSession.getWeightDao().queryBuilder().list();
            if (weightsTmp.size() > 0) {
                List<List<Cell>> tableData = new ArrayList<>();
                List<Cell> line = new ArrayList<>();
                line.add(headerCell(context.getString(R.string.date), 3));
                line.add(headerCell(context.getString(R.string.weight), 3));
                line.add(headerCell(context.getString(R.string.comments), 3));
                tableData.add(line);
                for (Weight weightTmp : weightsTmp) {
                    line = new ArrayList<>();
                    double value = weightTmp.getWeight();
                    // Unit 0 is kg and 1 is lb, and the unit also indexes weightUnits, so it must
                    // be 0 or 1. Pounds are rounded to one decimal, e.g. 70 kg gives 154.32,
                    // shown as 154.3. Kilograms print as a double, e.g. "70.0".
                    if (unit == 1) {
                        value *= 2.2046226; // lb conversion
                        value = Math.round(value * 10.0) / 10.0;
                    }
                    line.add(simpleCell(Tools.formatDate(context, weightTmp.getWallEntry().getDate()), 3));
                    line.add(simpleCell(value + " " + weightUnits.get(unit), 3));
                    line.add(multipleLineCell(weightTmp.getWallEntry().getComment(), 3));
                    tableData.add(line);
                }
                drawTableData(tableData);

                // Put graph
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                graphBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] imageInByte = stream.toByteArray();
                graphImage = new Image(pdf, new ByteArrayInputStream(imageInByte), ImageType.PNG);
                // Forced to 350 by 200 points whatever the bitmap's pixel size, so the chart can
                // look stretched.
                graphImage.scaleBy(350f / graphImage.getWidth(), 200f / graphImage.getHeight());
                breakPageIfNeeded((int)graphImage.getHeight());
                // Centred horizontally: (595 - 350) / 2 = 122.5 points from the left on A4.
                graphImage.setPosition((currentFormat[0] - 350f) / 2, cursorY);
                graphImage.drawOn(currentPage);
                // Moves past the 200-point chart and the usual section gap.
                cursorY += spaceBetweenSections + 200;
            } else {
                noData();
            }

            /* -------------------------------HEIGHT---------------------------------- */
            putSectionTitle(context.getString(R.string.height), R.drawable.icon_wall_height);

            // Indexed by the user's height unit: 0 is centimetres and 1 is inches.
            List<String> heightUnits = Arrays.asList(context.getString(R.string.cm), context.getString(R.string.inches));
            user = daoSession.getUserDao().queryBuilder().unique();
            unit = user.getHeightUnit();
            List<Height> heightsTmp = daoSession.getHeightDao().queryBuilder().list();
            if (heightsTmp.size() > 0) {
                List<List<Cell>> tableData = new ArrayList<>();
                List<Cell> line = new ArrayList<>();
                line.add(headerCell(context.getString(R.string.date), 3));
                line.add(headerCell(context.getString(R.string.height), 3));
                line.add(headerCell(context.getString(R.string.comments), 3));
                tableData.add(line);
                for (Height heightTmp : heightsTmp) {
                    line = new ArrayList<>();
                    int value = heightTmp.getHeight();
                    if (unit == 1) {
                        // Stored heights are whole centimetres; inches are rounded to whole
                        // numbers, e.g. 170 × 0.393701 = 66.93, shown as 67.
                        value = (int) Math.round(value * 0.393701);
                    }
                    line.add(simpleCell(Tools.formatDate(context, heightTmp.getWallEntry().getDate()), 3));
                    line.add(simpleCell(value + " " + heightUnits.get(unit), 3));
                    line.add(multipleLineCell(heightTmp.getWallEntry().getComment(), 3));
                    tableData.add(line);
                }
                drawTableData(tableData);
            } else {
                noData();
            }
        }
    }

    /**
     * Affected-region section: the heading depends on the build, then three subsections follow: at
     * diagnosis, today and surgeries.
     */
    private void putAffectedRegionsData(Boolean checked) throws Exception {
        if (checked == true) {
            if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                putSectionTitle(context.getString(R.string.affected_regions), R.drawable.icon_wall_region);
            } else {
                putSectionTitle(context.getString(R.string.joints), R.drawable.icon_wall_region);
            }

            putSectionTitle(context.getString(R.string.at_diagnosis), 0);
            putAtDiagnosisAffectedRegions();

            // Loaded once and filtered by period in each of the two calls below.
            List<Part> partList = daoSession.getPartDao().queryBuilder().list();
            putSectionTitle(context.getString(R.string.today), 0);
            putTodaySurgeriesAffectedRegions(partList, "today");
            putSectionTitle(context.getString(R.string.surgeries), 0);
            putTodaySurgeriesAffectedRegions(partList, "surgeries");
        }
    }

    /**
     * Lists region names recorded at diagnosis as a one-column table, or prints no-data when there
     * are none.
     */
    private void putAtDiagnosisAffectedRegions() throws Exception {
        List<ProfileMedicalPart> partDiagnosis = daoSession.getProfileMedicalPartDao().queryBuilder().list();
        if (partDiagnosis != null && partDiagnosis.size() > 0) {
            List<List<Cell>> tableData = new ArrayList<>();
            List<Cell> line = new ArrayList<>();
            if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                line.add(headerCell(context.getString(R.string.regions), 1));
            } else {
                line.add(headerCell(context.getString(R.string.joints), 1));
            }
            tableData.add(line);

            List<Integer> affectedRegionsIds = new ArrayList<>();
            for (ProfileMedicalPart part : partDiagnosis) {
                affectedRegionsIds.add(part.getKey());
            }

            // DisplayAffectedRegions turns the stored region ids into display names; it is built
            // with a null first argument and used only for that lookup.
            DisplayAffectedRegions dar = new DisplayAffectedRegions(null, context);
            dar.setAffectedRegions(affectedRegionsIds);
            List<String> affectedRegionNames = dar.getSelectedRegionsNames();

            for (String affectedRegionName : affectedRegionNames) {
                line = new ArrayList<>();
                line.add(simpleCell(affectedRegionName, 1));
                tableData.add(line);
            }
            drawTableData(tableData);
        } else {
            noData();
        }
    }

    /**
     * Builds a date / regions / comments table from the parts whose period equals the given
     * string, joining each part's region names with commas.
     */
    private void putTodaySurgeriesAffectedRegions(List<Part> partList, String period) throws Exception {
        List<List<Cell>> tableData = new ArrayList<>();
        if (partList != null && partList.size() > 0) {
            List<Cell> line = new ArrayList<>();
            line.add(headerCell(context.getString(R.string.date), 3));
            if (BuildConfig.APPLICATION_ID.equals("com.dorviza.myibdpassport")) {
                line.add(headerCell(context.getString(R.string.regions), 3));
            } else {
                line.add(headerCell(context.getString(R.string.joints), 3));
            }
            line.add(headerCell(context.getString(R.string.comments), 3));
            tableData.add(line);

            for (Part part : partList) {
                String partNamesString = "";
                // Parts from other periods add no row, so the table may end up holding only its
                // header.
                if (part.getPeriod().equals(period)) {
                    List<Integer> affectedRegionsIds = new ArrayList<>();
                    // Region ids of one part live in separate PartNames rows linked by the part's
                    // id.
                    List<PartNames> affectedPart = daoSession.getPartNamesDao().queryBuilder().where(PartNamesDao.Properties.PartId.eq(part.getId())).list();
                    for (PartNames affectedPartNames : affectedPart) {
                        affectedRegionsIds.add(affectedPartNames.getAffectedId());
                    }

                    DisplayAffectedRegions dar = new DisplayAffectedRegions(null, context);
                    dar.setAffectedRegions(affectedRegionsIds);
                    List<String> affectedRegionNames = dar.getSelectedRegionsNames();

                    for (String affectedRegionName : affectedRegionNames) {
                        partNamesString += affectedRegionName + ", ";
                    }
                    // Drops the trailing ", " from the joined region names.
                    if (partNamesString.length() > 0)
                        partNamesString = partNamesString.substring(0, partNamesString.length() - 2);

                    line = new ArrayList<>();
                    line.add(simpleCell(Tools.formatDate(context, part.getWallEntry().getDate()), 3));
                    line.add(multipleLineCell(partNamesString, 3));
                    line.add(multipleLineCell(part.getWallEntry().getComment(), 3));
                    tableData.add(line);
                }
            }
        }

        // A size of 1 or less means only the header row is present, so no-data is printed instead
        // of an empty table.
        if (partList == null || tableData.size() <= 1) {
            noData();
        } else {
            drawTableData(tableData);
        }
    }

    /**
     * Test rows show the test date, the test name, and the comment of the wall entry linked by id.
     */
    private void putTestsData(Boolean checked) throws Exception {
        if (checked == true) {
            putSectionTitle(context.getString(R.string.tests), R.drawable.icon_wall_test);
            List<Test> testList = daoSession.getTestDao().queryBuilder().list();
            if (testList.size() > 0) {
                List<List<Cell>> tableData = new ArrayList<>();
                List<Cell> line = new ArrayList<>();
                line.add(headerCell(context.getString(R.string.date), 3));
                line.add(headerCell(context.getString(R.string.tests), 3));
                line.add(headerCell(context.getString(R.string.comments), 3));
                tableData.add(line);
                for (Test test : testList) {
                    WallEntry wall_entry = daoSession.getWallEntryDao().queryBuilder().where(WallEntryDao.Properties.Id.eq(test.getWallEntryId())).unique();
                    line = new ArrayList<>();
                    line.add(simpleCell(Tools.formatDate(context, test.getTestDate()), 3));
                    String lineString;
                    // Tuberculosis rows add the result and the QuantiFERON value, e.g.
                    // "Tuberculosis : negative (N/A)" when no QuantiFERON value is stored.
                    if (test.getTestName().equals("tuberculosis")) {
                        lineString = context.getString(R.string.tuberculosis);
                        String result = test.getTestResult();
                        result = (result == null) ? "" : test.getTestResult();
                        String quantiFERON = (test.getTestQuantiferon() == null) ? "N/A" : test.getTestQuantiferon();
                        lineString += " : " + result + " (" + quantiFERON + ")";
                    } else {
                        // Every other test name is a string resource name and is shown localized.
                        lineString = context.getString(Tools.getStringIdentifier(context, test.getTestName()));
                    }
                    line.add(multipleLineCell(lineString, 3));
                    line.add(multipleLineCell(wall_entry.getComment(), 3));
                    tableData.add(line);
                }
                drawTableData(tableData);
            } else {
                noData();
            }
        }
    }

    /**
     * Lists only vaccines whose status is true, with taken date, name and subtitle as the third
     * column.
     */
    private void putVaccinesData(Boolean checked) throws Exception {
        if (checked == true) {
            putSectionTitle(context.getString(R.string.vaccines), R.drawable.icon_vaccine);
            List<Vaccine> vaccineList = daoSession.getVaccineDao().queryBuilder().where(VaccineDao.Properties.Status.eq(true)).list();
            if (vaccineList.size() > 0) {
                List<List<Cell>> tableData = new ArrayList<>();
                List<Cell> line = new ArrayList<>();
                line.add(headerCell(context.getString(R.string.date), 3));
                line.add(headerCell(context.getString(R.string.vaccines), 3));
                line.add(headerCell(context.getString(R.string.comments), 3));
                tableData.add(line);
                for (Vaccine vaccine : vaccineList) {
                    line = new ArrayList<>();
                    line.add(simpleCell(Tools.formatDate(context, vaccine.getTakenDate()), 3));
                    String name = vaccine.getNameString();
                    // Deletable vaccines print their stored name as is; all others use it as a
                    // string resource name.
                    if (vaccine.getDeletable()) {
                        line.add(multipleLineCell(name, 3));
                    } else {
                        line.add(multipleLineCell(context.getString(Tools.getStringIdentifier(context, vaccine.getNameString())), 3));
                    }
                    line.add(multipleLineCell(vaccine.getSubtitle(), 3));
                    tableData.add(line);
                }
                drawTableData(tableData);
            } else {
                noData();
            }
        }
    }

    /**
     * Each treatment gets its own framed block; drawTreatment handles page breaks one block at a
     * time.
     */
    private void putTreatmentsData(Boolean checked) throws Exception {
        if (checked) {
            putSectionTitle(context.getString(R.string.treatments), R.drawable.icon_rx);
            List<Treatment> treatments = daoSession.getTreatmentDao().queryBuilder().list();
            if (treatments.size() > 0) {
                for (Treatment treatment : treatments) {
                    drawTreatment(treatment);
                }
            } else {
                noData();
            }
        }
    }

    /**
     * Builds the treatment's text, measures its height to break the page first, then draws the
     * title, the text and a frame around both.
     */
    private void drawTreatment(Treatment t) throws Exception {
        // prepare treatment
        String text = "";
        // A treatment with no family leaves the class value blank; otherwise the family is a
        // string resource name.
        if (t.getFamily() == null) {
            text += context.getString(R.string.medication_class) + dotSpacer  + "\n";
        } else {
            text += context.getString(R.string.medication_class) + dotSpacer  + context.getString(Tools.getStringIdentifier(context, t.getFamily())) + "\n";
        }
        text += context.getString(R.string.date_start) + dotSpacer  + Tools.formatDate(context, t.getBeginDate()) + "\n";
        text += context.getString(R.string.date_end) + dotSpacer  + Tools.formatDate(context, t.getEndDate()) + "\n";
        text += context.getString(R.string.taken_in_the_past) + dotSpacer + (t.getAlreadyTaken() ? context.getString(R.string.yes) : context.getString(R.string.no)) + "\n";
        text += context.getString(R.string.dosage) + dotSpacer  + t.getDosage() + "\n";
        // A period of "1" prints the every-day label; any other value is put into the plural
        // format string.
        if (t.getFrequencyPeriod().equals("1")) text += context.getString(R.string.frequency) + dotSpacer  + context.getString(R.string.every_day) + "\n";
        else text += context.getString(R.string.frequency) + dotSpacer  + String.format(context.getString(R.string.every_days), t.getFrequencyPeriod()) + "\n";

        if (t.getFrequencyPerDay().equals("1")) text += context.getString(R.string.frequency_per_day) + dotSpacer  + context.getString(R.string.time_per_day) + "\n";
        else text += context.getString(R.string.frequency_per_day) + dotSpacer  + String.format(context.getString(R.string.times_per_day), t.getFrequencyPerDay()) + "\n";

        String hours_results = "";
        // Times are joined as hour:minute with zero-padded minutes, e.g. hour 8 minute 5 and hour
        // 20 minute 0 give "8:05 - 20:00".
        List<TreatmentFrequency> treatmentFrequencies = daoSession.getTreatmentFrequencyDao().queryBuilder().where(TreatmentFrequencyDao.Properties.TreatmentId.eq(t.getId())).list();
        for (TreatmentFrequency treatmentFrequency : treatmentFrequencies) {
            hours_results += Integer.toString(treatmentFrequency.getHour()) + ":" + String.format(Locale.US, "%02d", treatmentFrequency.getMin()) + " - ";
        }
        // Removes the three-character " - " left after the last time.
        if (!hours_results.equals("")) {
            hours_results = hours_results.substring(0, hours_results.length() - 3);
        }
        text += context.getString(R.string.taken_hours) + dotSpacer + hours_results + "\n";

        text += context.getString(R.string.notifications) + dotSpacer  + (t.getNotifications() ? context.getString(R.string.yes) : context.getString(R.string.no)) + "\n";
        text += context.getString(R.string.comments) + dotSpacer  + t.getComment() + "\n\n";

        text += context.getString(R.string.tests) + dotSpacer + "\n";
        List<TreatmentTest> treatmentTests = daoSession.getTreatmentTestDao().queryBuilder().where(TreatmentTestDao.Properties.TreatmentId.eq(t.getId())).list();
        String res;
        for (TreatmentTest tt : treatmentTests) {
            res = tt.getName() + " (" + Tools.formatDate(context, tt.getDate()) + ") - " + context.getString(R.string.result) + dotSpacer  + (tt.getResult() == null ? "" : tt.getResult());
            text += res + "\n";
        }

        Font boldFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
        boldFont.setSize(14f);
        TextLine title;
        // Name resolution follows the family: without a family the name is printed as stored, with
        // one it is a string resource name.
        if (t.getFamily() == null) {
            title = new TextLine(boldFont, context.getString(R.string.treatments) + dotSpacer  + t.getName() + "\n");
        } else {
            title = new TextLine(boldFont, context.getString(R.string.treatments) + dotSpacer  + context.getString(Tools.getStringIdentifier(context, t.getName())) + "\n");
        }

        TextBox left = new TextBox(defaultFont);
        left.setText(text);
        left.setBorder(Border.TOP, false);
        left.setBorder(Border.RIGHT, false);
        left.setBorder(Border.BOTTOM, false);
        left.setBorder(Border.LEFT, false);
        left.setMargin(10f);
        // Block height: 20 points above the text box, 20 below, and the box's height with its
        // wrapped lines, which drawOn(page, false) measures without drawing (from y 0). Measuring
        // also stores that height, which would cut the last line when drawn: it is cleared again.
        int size = Math.round(left.drawOn(currentPage, false)[1]) + 40;
        left.setHeight(0f);
        breakPageIfNeeded(size);

        title.setPosition(cursorX + 10f, cursorY + 20f);
        left.setPosition(cursorX, cursorY + 20);
        title.drawOn(currentPage);
        float[] result = left.drawOn(currentPage);

        Box box = new Box();
        box.setPosition(cursorX, cursorY);
        // Frame from the block's top down to 20 points below the text box, over the full printable
        // width.
        box.setSize(currentFormat[0] - margin * 2, result[1] + 20f - cursorY);
        box.drawOn(currentPage);

        // The next block starts below this frame plus the section gap.
        cursorY = (int)(result[1] + 20 + spaceBetweenSections);
    }

    /**
     * Counts how often a character appears, e.g. 2 for '\n' in "a\nb\n"; returns 0 for an empty
     * string.
     */
    public static int countOccurrences(String haystack, char needle)
    {
        int count = 0;
        for (int i=0; i < haystack.length(); i++)
        {
            if (haystack.charAt(i) == needle)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Each contact gets its own framed block drawn by drawContact.
     */
    private void putContactData(Boolean checked) throws Exception {
        if (checked == true) {
            putSectionTitle(context.getString(R.string.contacts), R.drawable.icon_contact);
            List<Contact> contactList = daoSession.getContactDao().queryBuilder().list();
            if (contactList.size() > 0) {
                for (Contact contact : contactList) {
                    drawContact(contact);
                }
            } else {
                noData();
            }
        }
    }

    private void drawContact(Contact contact) throws Exception {
        String text = "";
        // Specialty is stored as a string resource name and shown localized; the other fields are
        // printed as stored.
        text += context.getString(R.string.specialty) + dotSpacer  + context.getString(Tools.getStringIdentifier(context, contact.getSpeciality())) + "\n";
        text += context.getString(R.string.telephone) + dotSpacer  + contact.getPhoneNumber() + "\n";
        text += context.getString(R.string.other_telephone) + dotSpacer  + contact.getOtherPhoneNumber() + "\n";
        text += context.getString(R.string.address) + dotSpacer  + contact.getAddress() + "\n";
        text += context.getString(R.string.postal_code) + dotSpacer  + contact.getPostalCode() + "\n";
        text += context.getString(R.string.city) + dotSpacer  + contact.getTown() + "\n";
        text += context.getString(R.string.mail) + dotSpacer  + contact.getEmail() + "\n";

        // Reserves a fixed 200 points instead of measuring the text, unlike drawTreatment.
        breakPageIfNeeded(200);

        Font boldFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
        boldFont.setSize(14f);
        TextLine title = new TextLine(boldFont, contact.getName() + "\n");
        title.setPosition(cursorX + 10f, cursorY + 20f);
        title.drawOn(currentPage);

        TextBox left = new TextBox(defaultFont);
        left.setText(text);
        left.setBorder(Border.TOP, false);
        left.setBorder(Border.RIGHT, false);
        left.setBorder(Border.BOTTOM, false);
        left.setBorder(Border.LEFT, false);
        left.setMargin(10f);
        // The text box starts 20 points below the block top, under the bold name line drawn at
        // baseline +20.
        left.setPosition(cursorX, cursorY + 20f);
        float[] result = left.drawOn(currentPage);

        Box box = new Box();
        box.setPosition(cursorX, cursorY);
        // Box height runs from the block top to 20 points below the text, the same framing as a
        // treatment block.
        box.setSize(currentFormat[0] - margin * 2, result[1] + 20f - cursorY);
        box.drawOn(currentPage);

        // Moves past the frame and the section gap for the next contact.
        cursorY = (int)(result[1] + 20 + spaceBetweenSections);
    }
}
