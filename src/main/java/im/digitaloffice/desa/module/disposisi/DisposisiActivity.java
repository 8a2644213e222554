/*
 * Hosts tabbed lists of dispositions in a ViewPager and opens the detail screen for a chosen
 * disposition. The pager and tabs are set up once in onCreate. onSelectedDisposisi copies four of
 * the disposition's fields into extras, which DisposisiDetailActivity reads back under the same
 * keys.
 */
package im.digitaloffice.desa.module.disposisi;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.disposisi.adapter.DisposisiAdapter;
import im.digitaloffice.desa.module.disposisi.ui.main.SectionsPagerAdapter;

import model.Disposisi;

public class DisposisiActivity extends AppCompatActivity implements DisposisiAdapter.DisposisiAdapterCallback {
    SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disposisi_activity);

        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // The tabs take their count and titles from the pager's adapter, so the adapter must be
        // set first.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onSelectedDisposisi(Disposisi disposisi) {
        Intent intent = new Intent(this, DisposisiDetailActivity.class);
        intent.putExtra("url_file",disposisi.getUrl_file());
        intent.putExtra("id_surat_masuk",disposisi.getId_surat_masuk());
        // The value comes from getId_disposi but is stored under "id_disposisi", the key the
        // detail screen reads.
        intent.putExtra("id_disposisi", disposisi.getId_disposi());
        intent.putExtra("jenis", disposisi.getJenis());
        startActivity(intent);
    }
}
